/*
 * Holder for a full-width blank View one density-independent pixel tall, used as a thin gap row.
 * bindData ignores its String item, so every spacer row looks the same whatever data it is given.
 */
package cn.briletia.violation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.adapter2.ItemViewHolder;

public class SpacerViewHolder extends ItemViewHolder<String, Void> {
    public SpacerViewHolder(Context context) {
        super(context);
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View view = new View(getContext());
        // dpToPx converts 1dp to pixels, so the gap's height scales with the screen density.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(getContext(), 1.0F)));
        return view;
    }

    @Override
    public void bindData(String item) {

    }
}
