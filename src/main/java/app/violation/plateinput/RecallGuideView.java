/*
 * Drives a guide screen that shows welcome text, plays a car icon animation and then shows a
 * recall-risk result. Four text views are looked up once after inflation and reused by the later
 * calls, so showWelcome and showResult only work after onViewInflated has run. showWelcome picks
 * its title from whether a model exists, while showResult picks a reminder message and colour from
 * model and risk together and also rewrites the title.
 */
package app.violation.plateinput;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.AppContext;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseView;

public class RecallGuideView extends BaseView {
    private TextView titleText;
    private TextView stepText;
    private TextView reminderText;
    private TextView supportText;

    @Override
    protected void onViewInflated() {
        // The base class runs first, which is presumably where inflation happens, before the four
        // views are looked up by id.
        super.onViewInflated();
        titleText = findViewById(R.id.guide_hello_text);
        stepText = findViewById(R.id.guide_step_text);
        reminderText = findViewById(R.id.guide_reminder_text);
        supportText = findViewById(R.id.guide_support_text);
    }

    /**
     * Only the title depends on modelExist (true gives the returning-user greeting). The step,
     * reminder and support lines are the same fixed text either way.
     */
    public void showWelcome(boolean modelExist)
    {
        String title;
        if(modelExist){
            title = "Hi！老朋友，再次见到你真好";
        }
        else{
            title = "Hi！欢迎使用示例应用";
        }

        titleText.setText(title);
        stepText.setText("只需2步，即可享有");
        reminderText.setText("每2辆车就有1辆有召回风险");
        supportText.setText("支持全国99%的城市");
    }

    public void playIcon()
    {
        ImageView imageView = findViewById(R.id.guide_car_icon);
        // The cast assumes the icon's drawable is a frame animation. Any other drawable type
        // throws ClassCastException here.
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
        // One-shot makes the animation stop on its last frame instead of looping.
        animationDrawable.setOneShot(true);
        animationDrawable.start();
    }

    /**
     * Three outcomes: model and risk gives an orange risk message, model only gives a no-risk
     * message with the text colour left as it was, and no model gives an orange prompt to choose a
     * model.
     */
    public void showResult(boolean modelExist, boolean riskExist)
    {
        if(modelExist && riskExist){
            reminderText.setText("爱车有召回风险\n完善信息之后查看详情");
            reminderText.setTextColor(AppContext.getInstance().getResources().getColor(R.color.reminder_orange));
        }
        else if(modelExist){
            reminderText.setText("恭喜您，爱车暂无召回风险\n您已享受召回主动提醒服务");
        }
        else{
            reminderText.setTextColor(AppContext.getInstance().getResources().getColor(R.color.reminder_orange));
            reminderText.setText("没有选择车型不能查召回哦！");

        }
        // The shake runs on every result, and the step line is removed from layout (GONE) so the
        // rewritten title stands alone.
        Animation animation = AnimationUtils.loadAnimation(AppContext.getInstance(), R.anim.reminder_shake);
        reminderText.startAnimation(animation);
        titleText.setText("还差1步，即可查违章哦～");
        stepText.setVisibility(View.GONE);

    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_recall_guide;
    }

}
