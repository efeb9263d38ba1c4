/*
 * Builds one pager page per new-car category, each page a vertical list of that category's cars
 * drawn by NewCarItemAdapter, with thin dividers between rows. The page count comes from the
 * category list and the titles from a separate list read at the same index, so the title list
 * needs at least as many entries as there are categories.
 */
package cn.briletia.news.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.widget.DividerDecoration;
import cn.briletia.news.beans.NewCarRecommendationClassify;

import java.util.List;

public class NewCarClassifyAdapter extends PagerAdapter {
    private Context context;
    private List<String> pageTitles;
    private List<NewCarRecommendationClassify> carClassifies;

    public NewCarClassifyAdapter(Context context, List<NewCarRecommendationClassify> carClassifies, List<String> pageTitles) {
        this.carClassifies = carClassifies;
        this.pageTitles = pageTitles;
        this.context = context;
    }

    /**
     * Inflates without a parent because instantiateItem adds the view to the container itself. The
     * list has a 1 dp divider inset by 10 dp and takes no part in nested scrolling. It reads its
     * rows straight from the category at this position.
     */
    private View createPageView(int position) {

        View itemView = View.inflate(context, R.layout.layout_new_car_item_list, null);
        RecyclerView recyclerView = itemView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setNestedScrollingEnabled(false);
        DividerDecoration dividerDecoration = new DividerDecoration(context, R.color.divider_color, 1);
        dividerDecoration.setDividerHeight(ScreenUtils.dpToPx(context, 1.0F));
        dividerDecoration.setMargin(ScreenUtils.dpToPx(context, 10.0F));
        recyclerView.addItemDecoration(dividerDecoration);
        NewCarItemAdapter adapter = new NewCarItemAdapter(context, carClassifies.get(position).getItems());
        recyclerView.setAdapter(adapter);

        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Reads the category list directly, so that list must not be null.
        return carClassifies.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitles.get(position);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = createPageView(position);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
