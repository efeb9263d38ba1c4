/*
 * Fills a fixed grid of brand slots, taken from the children of a top row and a bottom row, with
 * brand logos and names. onViewInflated collects the slots once, and bindBrands relies on them: it
 * sets visibility, loads each logo through ImageLoader and wires clicks that report the brand and
 * its slot index to the current listener.
 */
package cn.briletia.newcar.mvp.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.AppContext;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.newcar.model.Brand;

import java.util.ArrayList;
import java.util.List;

public class BrandGridView extends BaseView {
    /**
     * Slots in display order: every child of the top row, then every child of the bottom row; a
     * slot's index here is the index passed to the click listener.
     */
    private List<View> brandViews = new ArrayList<>();
    private ViewGroup topRow, bottomRow;
    private OnBrandClickListener listener;

    public interface OnBrandClickListener {
        void onCarBrandClicked(Brand brand, int index);
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        topRow = (ViewGroup) findViewById2(R.id.top_row);
        bottomRow = (ViewGroup) findViewById2(R.id.bottom_row);

        for (int i = 0; i < topRow.getChildCount(); i++) {
            brandViews.add(topRow.getChildAt(i));
        }

        for (int i = 0; i < bottomRow.getChildCount(); i++) {
            brandViews.add(bottomRow.getChildAt(i));
        }
    }

    public void bindBrands(List<Brand> brands, OnBrandClickListener listener) {
        this.listener = listener;
        // The listener is stored even when there is nothing to show; a null or empty list hides
        // the whole view.
        if (null == brands || brands.size() == 0) {
            rootView.setVisibility(View.GONE);
            return;
        }

        // More than five brands shows the bottom row; five or fewer hides it, so 3 brands leave it
        // gone.
        if (brands.size() > 5) {
            bottomRow.setVisibility(View.VISIBLE);
        } else {
            bottomRow.setVisibility(View.GONE);
        }

        rootView.setVisibility(View.VISIBLE);

        // Slot i shows brands.get(i); slots past the end of the list become INVISIBLE rather than
        // GONE, so they keep their layout space. For example, 3 brands fill slots 0 to 2 and blank
        // the rest.
        for (int i = 0; i < brandViews.size(); i++) {
            View rootView = brandViews.get(i);
            if (brands.size() > i) {
                rootView.setVisibility(View.VISIBLE);
                final Brand brand = brands.get(i);

                ImageView logo = rootView.findViewById(R.id.iv_logo);
                TextView name = rootView.findViewById(R.id.tv_name);

                ImageLoader.loadUrl(AppContext.getAppContext(), brand.getLogo()).into(logo);
                name.setText(brand.getName());

                final int pos = i;
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener field is read at click time, so a later bindBrands call
                        // also changes the target for slots bound earlier.
                        if (BrandGridView.this.listener != null) {
                            BrandGridView.this.listener.onCarBrandClicked(brand, pos);
                        }
                    }
                });
            } else {
                rootView.setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_fuel_car_brand;
    }
}
