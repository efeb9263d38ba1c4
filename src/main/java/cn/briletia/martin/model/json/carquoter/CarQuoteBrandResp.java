/*
 * Serializable wrapper carrying a list of CarQuoteBrand; getBrands returns the stored field as is,
 * so it is null when never set.
 */
package cn.briletia.martin.model.json.carquoter;

import java.io.Serializable;
import java.util.List;

public class CarQuoteBrandResp implements Serializable {

    private static final long serialVersionUID = -6178811858240580854L;
    private List<CarQuoteBrand> brands;

    public List<CarQuoteBrand> getBrands() {
        return brands;
    }

    public void setBrands(List<CarQuoteBrand> brands) {
        this.brands = brands;
    }

}
