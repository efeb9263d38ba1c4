package cn.briletia.newcar.model;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * Wraps the per-brand series list.
 */
public class BrandCarSeriesResponse implements Serializable {
    private static final long serialVersionUID = -2349767498535448645L;
    private List<BrandCarSeries> brandCarSeries;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The superclass is Object, so only the series list decides equality.
        BrandCarSeriesResponse that = (BrandCarSeriesResponse) o;
        return Objects.equals(brandCarSeries, that.brandCarSeries);
    }

    public List<BrandCarSeries> getBrandCarSeries() {
        return brandCarSeries;
    }

    @Override
    public int hashCode() {
        // Hash only the series list, consistent with equals.
        return Objects.hash(brandCarSeries);
    }

    public void setBrandCarSeries(List<BrandCarSeries> brandCarSeries) {
        this.brandCarSeries = brandCarSeries;
    }
}
