package cn.briletia.newcar.mvp.view;

import android.content.Context;
import android.view.View;

import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseView;

/**
 * 功能描述:
 * 快速询价成功页：提示询价已提交，关闭图标和“逛逛新车”按钮
 */
public class QuickInquirySuccessView extends BaseView {
    public QuickInquirySuccessView(Context context) {
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_quick_inquiry_success;
    }

    public void setOnClickListeners(View.OnClickListener listener, int... ids) {
        setClickListeners(listener, ids);
    }
}
