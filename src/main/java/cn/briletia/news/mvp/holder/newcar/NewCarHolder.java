/*
 * Binds the new-car recommendation of an ArticleNews into a card with a "more" link, a pager of
 * classify pages, and either a tab strip over a background image or the background image alone.
 * The constructor resolves the fixed views once. bind then stores the recommendation in newCar,
 * and showTabs, showImageOnly and the two color helpers all read that field, so they only work
 * after bind has set it. The two ViewStubs inflate their layouts the first time they are made
 * visible, which is why the tab strip and background image are looked up only after that.
 */
package cn.briletia.news.mvp.holder.newcar;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.briletia.common.util.Logger;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.util.ColorUtil;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.widget.RoundedFrameLayout;
import cn.briletia.martin.widget.simpletablayout.SlidingTabLayout;
import cn.briletia.news.adapter.NewCarClassifyAdapter;
import cn.briletia.news.beans.ArticleNews;
import cn.briletia.news.beans.NewCarRecommendation;
import cn.briletia.news.beans.NewCarRecommendationClassify;
import cn.briletia.news.mvp.holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class NewCarHolder extends BaseViewHolder {

	private TextView moreText;
	private ViewPager viewPager;
	private ViewStub imageStub;
	private ViewStub tabLayoutStub;
	private SlidingTabLayout tabLayout;
	private ImageView backgroundImage;
	private RoundedFrameLayout borderLayout;
	private List<String> titles = new ArrayList<>();
	private List<NewCarRecommendationClassify> classifies;
	private NewCarRecommendation newCar;
	private Context context;

	/**
	 * The context is kept for image loading, redirects and the pager adapter.
	 */
	public NewCarHolder(Context context, View view) {
		super(view);
		this.context = context;
		findViews();
	}

	/**
	 * Used when two or more classifies are bound. Both stubs are made visible before their views
	 * are looked up, because those views only exist once the stubs inflate.
	 */
	private void showTabs(){
		tabLayoutStub.setVisibility(View.VISIBLE);
		imageStub.setVisibility(View.VISIBLE);

		tabLayout = findViewById(R.id.tab_image_strip);
		backgroundImage = findViewById(R.id.image_background);
		applyTabColors();
		applyBorderColor();
		// Unlike the single-image case, this passes 0 instead of a placeholder drawable.
		ImageLoader.loadUrl(context, newCar.getNavi_background_url()).placeholder(0).error(0).into(backgroundImage);
		// The pager must already have its adapter, because the strip builds its tabs from it.
		tabLayout.setViewPager(viewPager);
	}

	private void showImageOnly(){
		imageStub.setVisibility(View.VISIBLE);
		// If the tab stub was inflated by an earlier bind with several classifies, this hides the
		// tab strip again for the recycled holder.
		tabLayoutStub.setVisibility(View.GONE);
		backgroundImage = findViewById(R.id.image_background);
		applyBorderColor();
		ImageLoader.loadUrl(context, newCar.getNavi_background_url()).placeholder(R.drawable.md_placeholder_single_button).error(R.drawable.md_placeholder_single_button).into(backgroundImage);
	}

	private void findViews(){
		imageStub = findViewById(R.id.image_stub);
		tabLayoutStub = findViewById(R.id.tab_layout_stub);
		moreText = findViewById(R.id.more_picture);
		viewPager = findViewById(R.id.pager);
		borderLayout = findViewById(R.id.container);
	}

	private void applyBorderColor() {
		String color = newCar.getBorder_color();
		// Color.parseColor throws on strings it cannot read, such as "blue-ish". The catch logs
		// the error and keeps whatever background the layout already had.
		if (StringUtils.isNotBlank(color)) {
			try {
				borderLayout.setBackgroundColor(Color.parseColor(color));
			} catch (Exception e) {
				Logger.error(e.getMessage());
			}
		}
	}

	/**
	 * Each color is applied only when present, so a blank value keeps the tab strip's current
	 * color. One try wraps all three, so an exception stops any colors that come after it.
	 */
	private void applyTabColors(){
		try {
			String selectedColor = newCar.getTitle_select_color();
			if (StringUtils.isNotBlank(selectedColor)) {
				tabLayout.setTextSelectColor(ColorUtil.parseColorOrDefault(selectedColor, 0));
			}

			String unselectedColor = newCar.getTitle_normal_color();
			if (StringUtils.isNotBlank(unselectedColor)) {
				tabLayout.setTextUnselectColor(ColorUtil.parseColorOrDefault(unselectedColor, 0));
			}

			String barColor = newCar.getFollower_bar_color();
			if (StringUtils.isNotBlank(barColor)) {
				tabLayout.setIndicatorColor(ColorUtil.parseColorOrDefault(barColor, 0));
			}
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	@Override
	public HolderType getHolderType() {
		return HolderType.NewCarViewHolder;
	}

	public void bind(ArticleNews item) {
		// An early return here leaves the views showing whatever the previous bind put in them.
		if (item == null) {
			return;
		}

		newCar = item.getNew_car();
		if (null == newCar) {
			return;
		}

		String moreContent = newCar.getMore_content();
		if (StringUtils.isNotBlank(moreContent)) {
			moreText.setText(moreContent + " " + ">");
		}
		// The listener is set even when the text is blank. It reads newCar when clicked, so it
		// follows the latest bind.
		moreText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is reached when a later bind stored a null recommendation before returning
				// at the check above.
				if (null == newCar) {
					return;
				}
				RedirectUtils.openUrl(context, newCar.getMore_link());
			}
		});

		List<NewCarRecommendationClassify> classify = newCar.getClassify();
		if (null == classify || classify.isEmpty()) {
			// With no classifies, the pager keeps any adapter it had from an earlier bind.
			return;
		}

		// at most three classifies are shown
		int size = classify.size() <= 3 ? classify.size() : 3;
		// For example, five classifies give a size of 3 and show the tabs. A single classify gives
		// a size of 1 and shows the image only.
		classifies = classify.subList(0, size);
		// titles is rebuilt on every bind, so a recycled holder shows only the current titles.
		titles = new ArrayList<>();
		for (NewCarRecommendationClassify entry : classifies) {
			titles.add(entry.getTitle());
		}

		viewPager.setOffscreenPageLimit(0);
		viewPager.setAdapter(new NewCarClassifyAdapter(context, classifies, titles));
		if (classifies.size() > 1) {
			showTabs();
		} else {
			showImageOnly();
		}
	}
}
