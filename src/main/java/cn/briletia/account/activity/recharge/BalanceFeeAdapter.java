/*
 * Backs a grid of selectable recharge amounts and tracks one selected position. setFees replaces
 * the list, and setSelectedPosition stores a position, redraws the grid and tells the registered
 * listener. getView styles the cell at the stored position as selected and turns each cell's price
 * text into a click target that selects that cell. The position is never checked against the list,
 * so getItem and getSelectedFee return null for any position outside it.
 */
package cn.briletia.account.activity.recharge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.briletia.account.model.beans.balance.RechargeAmounts;
import cn.briletia.common.util.StringUtils;

import com.kwad.sdk.R;

import java.util.ArrayList;
import java.util.List;

class BalanceFeeAdapter extends BaseAdapter {
    public interface OnFeeSelectedListener {
        void onSelectedBalancePrepayFeeChanged(RechargeAmounts.BalancePrepayFee fee);
    }

    /**
     * Starts at 0 and is not reset by setFees, so a new list keeps whatever index was stored.
     */
    private int selectedPosition = 0;
    private final List<RechargeAmounts.BalancePrepayFee> fees = new ArrayList<RechargeAmounts.BalancePrepayFee>();
    private OnFeeSelectedListener listener;
    private Context context;

    public BalanceFeeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return fees.size();
    }

    @Override
    public RechargeAmounts.BalancePrepayFee getItem(int position) {
        // Returns null instead of throwing for out-of-range positions; for example, with 3 fees,
        // positions -1 and 3 both give null.
        return position < fees.size() && position >= 0 ? fees.get(position) : null;
    }

    public RechargeAmounts.BalancePrepayFee getSelectedFee() {
        return getItem(selectedPosition);
    }

    public void setSelectionListener(OnFeeSelectedListener listener) {
        this.listener = listener;
    }

    private void notifySelectionChanged() {
        // Redraws before calling the listener, which gets the fee at the new position; that fee is
        // null when the position is outside the list.
        notifyDataSetChanged();
        RechargeAmounts.BalancePrepayFee fee = getItem(selectedPosition);
        if (listener != null) {
            listener.onSelectedBalancePrepayFeeChanged(fee);
        }
    }

    /**
     * Accepts any int and calls the listener even when the position is unchanged.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifySelectionChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setFees(List<RechargeAmounts.BalancePrepayFee> res) {
        fees.clear();
        // Copies the elements into the adapter's own list, so the caller's list object is not
        // kept.
        fees.addAll(res);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_selectable, null);
        }

        TextView txtPrice = convertView.findViewById(R.id.text);
        // Selection styling is set on every bind, before the null check below, because a recycled
        // view may still carry another position's styling.
        boolean selected = selectedPosition == position;
        txtPrice.setBackgroundResource(selected ? R.drawable.selectable_selected_bg : R.drawable.selectable_normal_bg);
        int color = context.getResources().getColor(R.color.list_item_selected);
        txtPrice.setTextColor(selected ? color : 0xFF979797);

        RechargeAmounts.BalancePrepayFee fee = getItem(position);
        if (fee == null) return convertView;

        TextView txtPromotion = convertView.findViewById(R.id.txt_promotion);
        if (StringUtils.isBlank(fee.getTip())) {
            // INVISIBLE hides the tip but keeps its space in the layout.
            txtPromotion.setVisibility(View.INVISIBLE);
        } else {
            txtPromotion.setVisibility(View.VISIBLE);
            txtPromotion.setText(fee.getTip());
        }
        txtPrice.setText(fee.getName());
        // A new listener is made on each bind so that a recycled view selects the position it now
        // shows. Only the price text responds, not the whole cell.
        txtPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedPosition(position);
            }
        });
        return convertView;
    }
}
