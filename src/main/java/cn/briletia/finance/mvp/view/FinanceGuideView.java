package cn.briletia.finance.mvp.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.briletia.finance.model.beans.FinanceGuideLocationParams;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseView;

/**
 * 理财首页的四步引导：蒙层上挖出当前一步的区域（前三步是横条，第四步是“我的”入口的圆），
 * 点一下进入下一步，最后一步才显示“完成”。
 */
public class FinanceGuideView extends BaseView {
    private static final String[] STEP_TEXTS = {
            "点这里进入定期理财", "理财专业团队为你挑选平台", "按分类查看平台和项目", "在这里查看我的理财"};

    private FinanceGuideLocationParams params = new FinanceGuideLocationParams();
    private int step = 1;
    private MaskView maskView;
    private TextView hintView;
    private View finishView;

    @Override
    public int getLayoutId2() {
        return R.layout.view_finance_guide;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        FrameLayout root = findViewById2(R.id.root);
        maskView = new MaskView(root.getContext());
        root.addView(maskView, 0, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        hintView = findViewById2(R.id.tv_guide_hint);
        finishView = findViewById2(R.id.tv_finish);
    }

    public void initFromIntent(Intent intent) {
        Object extra = intent.getSerializableExtra("extra_location");
        if (extra instanceof FinanceGuideLocationParams) {
            params = (FinanceGuideLocationParams) extra;
        }
        showStep(1);
    }

    public void onRootClicked() {
        if (step < STEP_TEXTS.length) {
            showStep(step + 1);
        }
    }

    private void showStep(int step) {
        this.step = step;
        hintView.setText(STEP_TEXTS[step - 1]);
        int textY;
        switch (step) {
            case 1:
                textY = params.getStep1BaseLine() + params.getStep1HollowViewHeight();
                break;
            case 2:
                textY = params.getStep2BaseLine() + params.getStep2HollowViewHeight();
                break;
            case 3:
                textY = params.getStep3BaseLine() + params.getStep3HollowViewHeight();
                break;
            default:
                textY = params.getStep4CenterY() + params.getStep4Radius();
                break;
        }
        hintView.setTranslationY(textY);
        finishView.setVisibility(step == STEP_TEXTS.length ? View.VISIBLE : View.GONE);
        maskView.invalidate();
    }

    private class MaskView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        MaskView(Context context) {
            super(context);
            paint.setColor(0xB3000000);
            path.setFillType(Path.FillType.EVEN_ODD);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            switch (step) {
                case 1:
                    addBand(params.getStep1BaseLine(), params.getStep1HollowViewHeight());
                    break;
                case 2:
                    addBand(params.getStep2BaseLine(), params.getStep2HollowViewHeight());
                    break;
                case 3:
                    addBand(params.getStep3BaseLine(), params.getStep3HollowViewHeight());
                    break;
                default:
                    path.addCircle(params.getStep4CenterX(), params.getStep4CenterY(), params.getStep4Radius(), Path.Direction.CW);
                    break;
            }
            canvas.drawPath(path, paint);
        }

        private void addBand(int top, int height) {
            path.addRect(0, top, getWidth(), top + height, Path.Direction.CW);
        }
    }
}
