/*
 * Loads a page of car-quote vehicle types, filtered by price interval, country and level. When
 * fetchFilters is set, request() first loads the filter lists and clears any chosen filter the
 * server no longer offers. It then publishes progress so the listener can read the filters before
 * the vehicle types arrive. The vehicle-type request uses the possibly cleared values. Every list
 * getter returns an empty list instead of null.
 */
package cn.briletia.martin.task.base;

import android.content.Context;

import cn.briletia.common.exception.CustomException;
import cn.briletia.common.task.BaseTask;
import cn.briletia.martin.model.beans.life.quote.CarQuotePriceInterval;
import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleLevel;
import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleType;
import cn.briletia.martin.model.beans.life.quote.FiltersResponse;
import cn.briletia.martin.model.json.carquoter.VehicleTypesResponse;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.net.CachedRequests;

import java.util.ArrayList;
import java.util.List;

public class VehicleTypesTask extends ApiTask {
    private int pageIndex;
    private int pageSize;
    private int maximum;
    private int minimum;
    private String levelName;
    private String country;
    private FiltersResponse filters;
    private CarQuotePriceInterval interval;
    private CarQuoteVehicleLevel level;
    private BaseTask.TaskListener listener;
    private VehicleTypesResponse vehicleTypes;
    private boolean fetchFilters;

    /**
     * Interval and level must be non-null, because their values are read here. Bounds and level
     * name are copied into fields so request() can clear them without touching the passed objects.
     */
    public VehicleTypesTask(Context context,
                            CarQuotePriceInterval interval,
                            String country,
                            CarQuoteVehicleLevel level,
                            int pageIndex,
                            int pageSize,
                            boolean fetchFilters) {
        super(context);
        this.interval = interval;
        minimum = interval.getMinimum();
        maximum = this.interval.getMaximum();
        this.country = country;
        this.level = level;
        levelName = level.getName();
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.fetchFilters = fetchFilters;
        setCancelable(false);
        setShowProgress(false);
    }

    @Override
    protected Object request() throws CustomException {
        if (fetchFilters) {
            filters = (FiltersResponse) CachedRequests.loadRequest(ApiRequests.getCarQuoteFilters());
            // A filter missing from the fetched lists is cleared: level name and country become
            // null, and both bounds become -1. If interval 10..20 is not in getIntervals(), the
            // request goes out with -1 and -1. The matching depends on the beans' equals.
            if (!getLevels().contains(level)) {
                levelName = null;
            }
            if (!getIntervals().contains(interval)) {
                minimum = -1;
                maximum = -1;
            }
            if (!getCountries().contains(country)) {
                country = null;
            }

            // publishProgress leads to onProgressUpdate on the UI thread. There the listener hears
            // of the loaded filters while the vehicle-type request is still running.
            publishProgress();
        }

        vehicleTypes = (VehicleTypesResponse) CachedRequests.loadRequest(
                ApiRequests.getCarQuoteVehicleTypes(minimum,
                        maximum, country, levelName, pageIndex, pageSize)
        );

        return 1;
    }

    /**
     * Returns a fresh empty list when the filters are not loaded or have no countries; otherwise
     * it returns the response's own list.
     */
    public List<String> getCountries() {
        if (filters != null && filters.getCountries() != null) {
            return filters.getCountries();
        } else {
            return new ArrayList<>();
        }
    }

    public FiltersResponse getFilters() {
        return filters;
    }

    public List<CarQuotePriceInterval> getIntervals() {
        if (filters != null && filters.getIntervals() != null) {
            return filters.getIntervals();
        } else {
            return new ArrayList<>();
        }
    }

    public List<CarQuoteVehicleLevel> getLevels() {
        if (filters != null && filters.getLevels() != null) {
            return filters.getLevels();
        } else {
            return new ArrayList<>();
        }
    }

    public List<CarQuoteVehicleType> getVehicleTypes() {
        if (vehicleTypes != null && vehicleTypes.getVehicle_types() != null) {
            return vehicleTypes.getVehicle_types();
        } else {
            return new ArrayList<>();
        }
    }

    public void setListener(BaseTask.TaskListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is optional and always receives 1 rather than the progress values.
     */
    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
        if (listener != null) {
            listener.onProgress(this, 1);
        }
    }
}
