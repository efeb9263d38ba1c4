/*
 * Holds car-quote data in one process-wide instance: brands grouped by spell, vehicle-type lists
 * per brand, and the latest info. Setters refill contents in place and getters return the live map
 * and lists, so references held by callers see later updates.
 */
package cn.briletia.martin.activity.life.quote;

import androidx.annotation.NonNull;

import cn.briletia.martin.model.beans.life.quote.CarQuoteBrand;
import cn.briletia.martin.model.beans.life.quote.CarQuoteLatestInfo;
import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarQuoteCache {
    private final Map<String, List<CarQuoteBrand>> brandsBySpell = new HashMap<>();
    private final Map<CarQuoteBrand, List<CarQuoteVehicleType>> vehicleTypesByBrand = new HashMap<>();
    private CarQuoteLatestInfo latestInfo;
    private static CarQuoteCache INSTANCE = new CarQuoteCache();

    public static CarQuoteCache getInstance() {
        return INSTANCE;
    }

    private CarQuoteCache() {

    }

    public Map<String, List<CarQuoteBrand>> getBrandsBySpell() {
        return brandsBySpell;
    }

    @NonNull
    public CarQuoteLatestInfo getLatestInfo() {
        // With nothing set, a new empty object is returned on each call and is not stored.
        return latestInfo == null ? new CarQuoteLatestInfo() : latestInfo;
    }

    public List<CarQuoteVehicleType> getVehicleTypes(CarQuoteBrand brand) {
        // Null for any brand never given to setVehicleTypes.
        return vehicleTypesByBrand.get(brand);
    }

    public void setVehicleTypes(CarQuoteBrand brand, List<CarQuoteVehicleType> vehicleTypes) {
        List<CarQuoteVehicleType> vehicleTypeList = vehicleTypesByBrand.get(brand);
        if(vehicleTypeList == null) {
            vehicleTypeList = new ArrayList<>();
            vehicleTypesByBrand.put(brand, vehicleTypeList);
        }

        // Reusing the brand's list updates lists handed out earlier; vehicleTypes must be
        // non-null.
        vehicleTypeList.clear();
        vehicleTypeList.addAll(vehicleTypes);
    }

    public void setBrands(List<CarQuoteBrand> brandList) {
        if (brandList == null) return;

        // Null input keeps the old grouping; otherwise the grouping is rebuilt. For example, A
        // (spell x), B (y) and C (x) give x → [A, C] and y → [B], with input order kept within a
        // group.
        brandsBySpell.clear();
        for (CarQuoteBrand b : brandList) {
            String spell = b.getSpell();
            List<CarQuoteBrand> sameSpellBrands = brandsBySpell.get(spell);
            if (sameSpellBrands == null) {
                sameSpellBrands = new ArrayList<>();
                brandsBySpell.put(spell, sameSpellBrands);
            }

            sameSpellBrands.add(b);
        }
    }

    public void setLatestInfo(CarQuoteLatestInfo latestInfo) {
        this.latestInfo = latestInfo;
    }
}
