/*
 * Full-screen photo browser. It reads a serialized list of ArticleNewsImage and a start index from
 * the launching intent, pages through them with ArticleImageAdapter, and keeps a one-based
 * "n/total" label in step with the selected page. The status bar is transparent with light icons,
 * and closing fades out.
 */
package cn.briletia.news.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.news.adapter.ArticleImageAdapter;
import cn.briletia.news.beans.ArticleNewsImage;

import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;

public class DisplayPhotoListActivity extends BaseActivity {

    public static final String EXTRA_PHOTO_LIST = "extra_photo_list";
    public static final String EXTRA_PHOTO_INDEX = "extra_photo_index";

    private ViewPager photoPager;
    private TextView pageIndicator;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_display_photo_list_layout;
    }

    @Override
    protected void initViews() {
        super.initViews();
        Intent intent = getIntent();
        // Callers must put an ArrayList under EXTRA_PHOTO_LIST, because size() is called on it
        // directly.
        ArrayList<ArticleNewsImage> photoList = (ArrayList<ArticleNewsImage>) intent.getSerializableExtra(EXTRA_PHOTO_LIST);
        int index = intent.getIntExtra(EXTRA_PHOTO_INDEX, 0);
        int pageCount = photoList.size();

        pageIndicator = findViewById(R.id.tv_page_indicator);
        // One-based label: start index 2 of 5 photos shows "3/5". With a single photo the label is
        // hidden.
        pageIndicator.setText(index + 1 + "/" + pageCount);
        pageIndicator.setVisibility(pageCount <= 1 ? View.GONE : View.VISIBLE);
        photoPager = findViewById(R.id.vp_photo_pager);

        ArticleImageAdapter articleImageAdapter = new ArticleImageAdapter(this, photoList);
        photoPager.setAdapter(articleImageAdapter);
        // The listener is added after setCurrentItem, so the label for the start page comes from
        // the text set above.
        photoPager.setCurrentItem(index);
        photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pageIndicator.setText(position + 1 + "/" + pageCount);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public int getStatusBarColorId() {
        return R.color.transparent;
    }

    @Override
    protected void initImmersionBar() {
        // statusBarDarkFont(false) keeps light status bar icons over the transparent bar.
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .keyboardEnable(shouldAdaptKeyboard())
                .statusBarDarkFont(false)
                .statusBarColor(getStatusBarColorId())
                .init();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Enter animation 0 means none for the screen underneath, while this screen fades out with
        // activity_alpha_close.
        overridePendingTransition(0, R.anim.activity_alpha_close);
    }
}
