package cn.briletia.finance.mvp.view;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.briletia.finance.model.beans.FinanceMainPageBanner;
import cn.briletia.martin.model.beans.main.service.BaseService;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.util.ImageLoader;

import java.util.List;

/**
 * 理财首页的 banner 行：每个 banner 一张等宽的图，点图交给监听者打开。
 */
public class FinanceBannerView extends BaseView {
    private BaseService.OnServiceClickListener listener;

    public void setListener(BaseService.OnServiceClickListener listener) {
        this.listener = listener;
    }

    /**
     * null 清空
     */
    public void setData(List<FinanceMainPageBanner> banners) {
        ViewGroup container = (ViewGroup) getRootView();
        container.removeAllViews();
        if (banners == null) {
            return;
        }
        for (final FinanceMainPageBanner banner : banners) {
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setAdjustViewBounds(true);
            container.addView(image, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            ImageLoader.loadUrl(container.getContext(), banner.getImage_url()).into(image);
            image.setOnClickListener(v -> {
                if (listener != null) listener.onServiceItemClick(banner);
            });
        }
    }

    public void release() {
        listener = null;
    }
}
