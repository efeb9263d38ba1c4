/*
 * Holds in-memory vehicle brand lists and per-brand model lists in a lazily created singleton. The
 * getters create empty lists on first access and return the stored lists themselves, so callers
 * fill and read them in place.
 */
package cn.briletia.martin.util;

import cn.briletia.violation.model.beans.violation.vehicle.VehicleBrand;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Vehicle Brand & Model List Helper
 */
public class CityResetHelper {
    private static CityResetHelper instance;
    private List<VehicleBrand> brands;
    private Map<Integer, List<VehicleType>> typesByBrand;

    public static CityResetHelper getInstance() {
        if (instance == null) {
            instance = new CityResetHelper();
        }
        return instance;
    }

    public List<VehicleBrand> getBrands() {
        if (brands == null) {
            brands = new ArrayList<>();
        }
        return brands;
    }

    public List<VehicleType> getVehicleTypes(int brandId) {
        if (typesByBrand == null) {
            typesByBrand = new HashMap<>();
        }
        // The new empty list is stored before returning, so later calls for the same brandId
        // return that same list.
        List<VehicleType> types = typesByBrand.get(brandId);
        if (types == null) {
            types =  new ArrayList<>();
            typesByBrand.put(brandId, types);
        }
        return types;
    }

    public void release() {

    }
}
