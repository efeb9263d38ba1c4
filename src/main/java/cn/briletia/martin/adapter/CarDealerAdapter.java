/*
 * Feeds a sectioned list of dealer quotes, where each section header is a spacer row and each data
 * row is a dealer item bound with the chosen vehicle model as its extra. Item ids come from the
 * dealer id, which lets the list keep stable ids.
 */
package cn.briletia.martin.adapter;

import android.content.Context;

import cn.briletia.martin.adapter2.ItemViewHolder;
import cn.briletia.martin.adapter2.SectionedDataAdapter;
import cn.briletia.martin.model.json.carquoter.CarQuoteDealer;
import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleModel;
import cn.briletia.violation.adapter.SpacerViewHolder;

public class CarDealerAdapter extends SectionedDataAdapter<String, CarQuoteDealer, Void, CarQuoteVehicleModel> {
    public CarDealerAdapter(Context context) {
        super(context);
    }

    @Override
    public ItemViewHolder<CarQuoteDealer, CarQuoteVehicleModel> createDataHolder(Context context, int viewType, CarQuoteVehicleModel extra) {
        return new CarDealerItemAdapter(context);
    }

    @Override
    public ItemViewHolder<String, Void> createSectionHolder(Context context, int viewType, Void extra) {
        return new SpacerViewHolder(context);
    }

    @Override
    public int getChildViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public long computeItemId(int section, int position) {
        // An out-of-range section or position gives -1 instead of throwing. For example, asking
        // for section 2 when only sections 0 and 1 exist returns -1.
        if (section < 0 || section >= getSections().size() || position < 0 || position >= getDataMap().get(section).size()) {
            return -1;
        }
        return getDataMap().get(section).get(position).getDealer_id();
    }
}
