/*
 * Drives the screen shown after a quick inquiry succeeds: createView supplies a
 * QuickInquirySuccessView, onPresenterCreate registers this activity as click handler for the
 * look-around button, and each resume and click is reported as an analytics event before normal
 * handling continues. The screen leaves with a slide-to-bottom animation.
 */
package cn.briletia.newcar.mvp.presenter;

import android.os.Bundle;
import android.view.View;

import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.base.BasePresenterActivity;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.util.analytics.sensors.SensorsEventBuilder;
import cn.briletia.martin.util.analytics.sensors.SensorsEventKeys;
import cn.briletia.newcar.mvp.view.QuickInquirySuccessView;

/**
 * 功能描述:
 * 快速询价成功逻辑处理类
 */

public class QuickInquirySuccessActivity extends BasePresenterActivity {
    /**
     * Sends an appElementClick event with the fixed page name, the given element name, empty
     * remarks and position 1, so every element on this page reports position 1.
     */
    private void trackElementClick(String elementName) {
        SensorsEventBuilder.create("appElementClick")
                .addProperty(SensorsEventKeys.Common.pageName, "新车-首页弹出询价成功页")
                .addProperty(SensorsEventKeys.Common.elementName, elementName)
                .addProperty(SensorsEventKeys.Common.reMarks, "")
                .addProperty(SensorsEventKeys.Common.contentPosition, 1)
                .send();
    }

    /**
     * Sends an appPageBrowsing event with the channel and page name fixed to this screen.
     */
    private void trackPageBrowsing() {
        SensorsEventBuilder.create("appPageBrowsing")
                .addProperty(SensorsEventKeys.Common.subordinateChannel,"新车")
                .addProperty(SensorsEventKeys.Common.pageName,"新车-首页弹出询价成功页")
                .addProperty(SensorsEventKeys.Common.reMarks, "")
                .send();
    }

    @Override
    public void onPresenterResume() {
        super.onPresenterResume();
        // Runs on every resume, so coming back to this screen counts as another page view.
        trackPageBrowsing();
    }

    protected QuickInquirySuccessView createInquiryView() {
        return new QuickInquirySuccessView(this);
    }

    @Override
    public void onPresenterCreate(Bundle savedInstanceState) {
        // The contentView cast on the next line holds only while createView returns the view built
        // by createInquiryView.
        super.onPresenterCreate(savedInstanceState);
        ((QuickInquirySuccessView) contentView).setOnClickListeners(this, R.id.look_around_car);
    }

    @Override
    protected void _onClick(View v) {
        switch (v.getId()) {
            case R.id.look_around_car:
                trackElementClick("新车-首页弹出询价成功页-逛逛新车按钮");
                onBackPressed();
                break;
            // Only the click is tracked here; further handling is left to super._onClick, which
            // runs after the switch for every clicked view, including look_around_car after
            // onBackPressed.
            case R.id.back_container:
                trackElementClick("新车-首页弹出询价成功页-关闭图标");
                break;
        }
        super._onClick(v);
    }

    @Override
    protected int getExitAnim() {
        return R.anim.slide_out_to_bottom;
    }

    @Override
    protected BaseView createView() {
        return createInquiryView();
    }
}
