package app.fault.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.kizuna.model.beans.AIScanResult;
import cn.briletia.kizuna.model.beans.CarFault;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.util.ImageLoader;

import java.util.List;

/**
 * 一次识别的结果页：拍的照片、识别出的指示灯，第一个指示灯的详情（FaultDetailView）；
 * 准确与否的反馈提示盖在页面上，返回键先关掉它。
 */
public class CarFaultScanResultPresenter extends BaseView {
    private final Context context;
    private final CarFaultScanResultView resultView;
    private FaultDetailView detailView;
    private TextView feedbackView;

    public interface CarFaultScanResultView extends FaultDetailView.FaultActionListener {
    }

    public CarFaultScanResultPresenter(Context context, CarFaultScanResultView resultView) {
        this.context = context;
        this.resultView = resultView;
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_fault_scan_result;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        ((TextView) findViewById2(R.id.tv_fault_title)).setText("识别结果");
        feedbackView = findViewById2(R.id.tv_feedback_result);
        feedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedbackView.setVisibility(View.GONE);
            }
        });
        detailView = new FaultDetailView(context, resultView);
        detailView.setRootView(findViewById2(R.id.fault_root_view));
    }

    public void setStatusBarHeight(int height) {
        View header = findViewById2(R.id.fault_header);
        header.setPadding(header.getPaddingLeft(), height, header.getPaddingRight(), header.getPaddingBottom());
    }

    /**
     * 没有识别出指示灯时只显示照片和提示
     */
    public void setScanResult(AIScanResult result) {
        ImageLoader.loadUrl(context, result.getImg_url()).into((ImageView) findViewById2(R.id.iv_scan_image));
        List<CarFault> faults = result.getIndicators();
        TextView summary = findViewById2(R.id.tv_scan_summary);
        View detail = findViewById2(R.id.fault_root_view);
        if (faults == null || faults.isEmpty()) {
            summary.setText("没有识别出故障指示灯");
            detail.setVisibility(View.GONE);
            return;
        }
        summary.setText("识别出" + faults.size() + "个故障指示灯");
        detail.setVisibility(View.VISIBLE);
        detailView.bindFault(faults.get(0));
    }

    public void showGreatFeedback() {
        showFeedback("感谢您的反馈，很高兴能帮到您");
    }

    public void showDisappointFeedback() {
        showFeedback("感谢您的反馈，我们会继续改进识别");
    }

    private void showFeedback(String text) {
        feedbackView.setText(text);
        feedbackView.setVisibility(View.VISIBLE);
    }

    /**
     * 反馈提示还显示着时，返回键只关掉它
     */
    public boolean interceptBackPressed() {
        if (feedbackView.getVisibility() == View.VISIBLE) {
            feedbackView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }
}
