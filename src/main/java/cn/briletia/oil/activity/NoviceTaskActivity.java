/*
 * Guides a new user through three task cards: log in, top up the account, then claim a reward.
 * Three flags hold the progress: step1Finished, step2Finished and rewardClaimed. They start from
 * the NoviceTaskInfo extra and change on login and recharge results, a status reload, a successful
 * claim or error code 1000; refreshAllSteps then rebinds every card. A card's click opens the next
 * screen, shows a toast asking for the earlier step, or does nothing once the step is done. Step 2
 * unlocks when step1Finished is set, and step 3 when step2Finished is set. initViews reads the
 * extra and finishes when it is missing; onCreate then builds content only if taskInfo was set.
 */
package cn.briletia.oil.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.briletia.account.activity.login.LoginActivity;
import cn.briletia.account.activity.recharge.RechargeActivity;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.location.city.model.ICity;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.martin.activity.base.BaseFrameActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.base.BaseNetTask;
import cn.briletia.martin.task.base.SettingTask;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.widget.dialog.AlertDialog2;
import cn.briletia.martin.model.json.NoviceTaskInfo;

/**
 * 类描述：新手引导任务页面
 */
public class NoviceTaskActivity extends BaseFrameActivity {

    /**
     * Key for the Serializable NoviceTaskInfo that initViews requires.
     */
    public static final String EXTRA_TASK_INFO = "extra_task_info";

    /**
     * Request code for the login screen, matched in onActivityResult.
     */
    private final int requestCodeLogin = 100;

    /**
     * Request code for the recharge screen, matched in onActivityResult.
     */
    private final int requestCodeRecharge = 101;

    private final String stepStateKeyPrefix = "key_step_state_";

    private LinearLayout cardContainer;

    private View step1Card;
    private TextView step1Title;
    private TextView step1Desc;
    private TextView step1Button;
    private ImageView step1Icon;

    private View step2Card;
    private TextView step2Title;
    private TextView step2Desc;
    private TextView step2Button;
    private ImageView step2Icon;

    private View step3Card;
    private TextView step3Title;
    private TextView step3Desc;
    private TextView step3Button;
    private ImageView step3Icon;

    private TextView summaryText;

    private ImageView bannerImage;

    private NoviceTaskInfo taskInfo;

    /**
     * Progress flags read by the bind methods; each change to them is followed by refreshAllSteps.
     */
    private boolean step1Finished = false;
    private boolean step2Finished = false;
    private boolean rewardClaimed = false;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_novice_task;
    }

    // a screen setting the base screens do not read
    protected boolean isFeatureEnabled() {
        return false;
    }

    @Override
    protected void initViews() {
        super.initViews();

        cardContainer = findViewById(R.id.card_container);
        summaryText = findViewById(R.id.introduction);

        // Each card is inflated from the same layout without a parent. Its children are therefore
        // looked up from the card root, and its layout params are supplied later in initContent.
        step1Card = getLayoutInflater().inflate(R.layout.view_novice_task_step_card, null);
        step1Title = step1Card.findViewById(R.id.step_title);
        step1Desc = step1Card.findViewById(R.id.description);
        step1Button = step1Card.findViewById(R.id.btn);
        step1Icon = step1Card.findViewById(R.id.finished_icon);

        step2Card = getLayoutInflater().inflate(R.layout.view_novice_task_step_card, null);
        step2Title = step2Card.findViewById(R.id.step_title);
        step2Desc = step2Card.findViewById(R.id.description);
        step2Button = step2Card.findViewById(R.id.btn);
        step2Icon = step2Card.findViewById(R.id.finished_icon);

        step3Card = getLayoutInflater().inflate(R.layout.view_novice_task_step_card, null);
        step3Title = step3Card.findViewById(R.id.step_title);
        step3Desc = step3Card.findViewById(R.id.description);
        step3Button = step3Card.findViewById(R.id.btn);
        step3Icon = step3Card.findViewById(R.id.finished_icon);

        bannerImage = findViewById(R.id.channel_banner);

        // Sized before the intent is checked, so it runs even when the screen is about to finish.
        adjustBannerHeight();

        Intent intent = getIntent();
        // Without an intent or task info the screen closes and taskInfo stays null, which onCreate
        // checks before building content.
        if (intent == null) {
            finish();
            return;
        }
        taskInfo = (NoviceTaskInfo) intent.getSerializableExtra(EXTRA_TASK_INFO);
        if (taskInfo == null) {
            finish();
            return;
        }

        step1Finished = taskInfo.isStep_1_finished();
        step2Finished = taskInfo.isStep_2_finished();
        // The reward always starts unclaimed; only a successful claim or error code 1000 marks it.
        rewardClaimed = false;
    }

    private void adjustBannerHeight() {
        ViewGroup.LayoutParams params = bannerImage.getLayoutParams();
        int screenWidth = ScreenUtils.getScreenWidth(this);
        params.width = screenWidth;
        // Keeps a 540:240 aspect ratio, and multiplying before dividing avoids integer truncation.
        // For example, a width of 1080 gives 1080 * 240 / 540 = 480.
        params.height = screenWidth * 240 / 540;
        bannerImage.setLayoutParams(params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful login marks step 1 at once and then reloads the status from the server,
        // which may overwrite both step flags.
        if (requestCode == requestCodeLogin) {
            if (resultCode == Activity.RESULT_OK) {
                step1Finished = true;
                loadTaskStatus();
            }
        } else if (requestCode == requestCodeRecharge) {
            // A successful recharge marks step 2 locally; no reload follows.
            if (resultCode == Activity.RESULT_OK) {
                step2Finished = true;
            }
        }
        // The cards are rebound for every result, including cancelled ones and unrelated request
        // codes.
        refreshAllSteps();
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void claimReward() {
        String taskId = taskInfo.getTask_id();
        // A blank task id ends the claim silently, with no request and no toast.
        if (StringUtils.isBlank(taskId)) {
            return;
        }
        RewardClaimTask task = new RewardClaimTask(this, taskId);
        task.setTaskListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object o) {
                // On success the third card switches to its finished state.
                rewardClaimed = true;
                refreshAllSteps();
            }

            @Override
            public void onFail(BaseTask baseTask, Object o) {
                // rewardClaimed stays false, so the card remains clickable for another try.
                ToastUtils.makeText(NoviceTaskActivity.this, "领取失败").show();
            }
        });
        task.execute();
    }

    private void bindStepOne() {
        String title = "第一步：成为微车会员";
        String desc = "免费注册微车会员，享受9折优惠加油、免费查违章等会员专享福利";
        String btn = "快速注册/登录";

        step1Title.setText(title);
        step1Desc.setText(desc);
        // The disabled style is applied first and replaced only in the unfinished branch, so a
        // finished step keeps the grey look.
        applyStepStyle(step1Title, step1Desc, step1Button, false);

        // The click listener belongs to the whole card, so clearing it is what stops a finished
        // step from opening login again.
        if (step1Finished) {
            step1Icon.setVisibility(View.VISIBLE);
            step1Button.setClickable(false);
            step1Button.setText("做任务");
            step1Card.setOnClickListener(null);
        } else {
            applyStepStyle(step1Title, step1Desc, step1Button, true);
            step1Button.setText(btn);
            step1Card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NoviceTaskActivity.this, LoginActivity.class);
                    startActivityForResult(intent, requestCodeLogin);
                    // Login slides in from the bottom, and the exit argument 0 gives this screen
                    // no exit animation.
                    overridePendingTransition(R.anim.activity_slide_bottom_in, 0);
                }
            });
        }
    }

    private void bindStepTwo() {
        String title = "第二步：微车账户充值";
        String desc = "余额是您在微车支付油费的资金\n马上充值，即享优惠";

        step2Title.setText(title);
        step2Desc.setText(desc);
        applyStepStyle(step2Title, step2Desc, step2Button, false);

        // Three states: done (icon shown, no click), open once step 1 is done (opens recharge), or
        // locked with a toast asking the user to log in first.
        if (step2Finished) {
            step2Icon.setVisibility(View.VISIBLE);
            step2Button.setClickable(false);
            step2Card.setOnClickListener(null);
        } else if (step1Finished) {
            applyStepStyle(step2Title, step2Desc, step2Button, true);
            step2Card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openRecharge();
                }
            });
        } else {
            step2Card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.makeText(NoviceTaskActivity.this, "您还不是微车会员哦，请先注册或登录~").show();
                }
            });
        }
    }

    private void bindStepThree() {
        String title = "第三步：领取奖励";
        String desc = "完成以上任务，便可领取任务奖励";
        String btn = "领取";

        step3Title.setText(title);
        step3Desc.setText(desc);
        // Unlike step 1, this button label stays the same in every state.
        step3Button.setText(btn);
        applyStepStyle(step3Title, step3Desc, step3Button, false);

        // A claimed reward takes priority over everything else. Otherwise the card unlocks on
        // step2Finished alone, without checking step 1.
        if (rewardClaimed) {
            step3Icon.setVisibility(View.VISIBLE);
            step3Button.setClickable(false);
            step3Card.setOnClickListener(null);
        } else if (step2Finished) {
            applyStepStyle(step3Title, step3Desc, step3Button, true);
            step3Card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    claimReward();
                }
            });
        } else {
            step3Card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.makeText(NoviceTaskActivity.this, "请先完成“微车账户充值”任务哦~").show();
                }
            });
        }
    }

    /**
     * Each bind method reads the flags on its own, so the call order does not change the result.
     */
    private void refreshAllSteps() {
        bindStepOne();
        bindStepTwo();
        bindStepThree();
    }

    private void bindSummary() {
        String introduction = taskInfo.getSummary();
        // A blank summary leaves the text view as the layout set it.
        if (StringUtils.isBlank(introduction)) {
            return;
        }
        SpannableString spannable = null;
        String keyTarget = "10 元加油券";
        // Only the first occurrence is highlighted; when the phrase is absent, the summary is
        // shown without styling.
        int begin = introduction.indexOf(keyTarget);
        spannable = new SpannableString(introduction);
        if (begin != -1) {
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#f0ff00")), begin, begin + keyTarget.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        summaryText.setText(spannable);
    }

    private void loadTaskStatus() {
        ICity city = LocationManager2.getInstance().getCurrentCity();
        // Without a known city nothing is requested and the local flags stay as they are.
        if (city == null) {
            return;
        }
        int cityId = city.getId();
        final SettingTask settingTask = new SettingTask(this, cityId);
        settingTask.setTaskListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask baseTask, Object o) {
                NoviceTaskInfo result = (NoviceTaskInfo) settingTask.getResult();
                // Only the two step flags come from the server; rewardClaimed keeps its local
                // value.
                step1Finished = result.isStep_1_finished();
                step2Finished = result.isStep_2_finished();
                refreshAllSteps();
            }

            @Override
            public void onFail(BaseTask baseTask, Object o) {
                // Failures go to handleRequestError, which acts only on an Integer code.
                handleRequestError(o);
            }
        });
        settingTask.execute();
    }

    private void handleRequestError(Object o) {
        if (o instanceof Integer) {
            // Any other code, or a payload that is not an Integer, is ignored.
            int error_code = (int) o;
            switch (error_code) {
                // Code 1000 marks every step, including the reward, as done, and only it shows
                // the completed dialog.
                case 1000:
                    step1Finished = true;
                    step2Finished = true;
                    rewardClaimed = true;
                    refreshAllSteps();
                    showTaskCompletedDialog();
                    break;
            }
        }
    }

    /**
     * Enabled uses a green title and a grey description; disabled greys both and swaps the button
     * background.
     */
    private void applyStepStyle(TextView title, TextView desc, TextView btn, boolean isEnabled) {
        if (isEnabled) {
            title.setTextColor(Color.parseColor("#009c5f"));
            desc.setTextColor(Color.parseColor("#808080"));
            btn.setBackgroundResource(R.drawable.novice_task_button_enable);
        } else {
            title.setTextColor(Color.parseColor("#808080"));
            desc.setTextColor(Color.parseColor("#b3b3b3"));
            btn.setBackgroundResource(R.drawable.novice_task_button_disable);
        }
    }

    private void showTaskCompletedDialog() {
        AlertDialog2.Builder builder = new AlertDialog2.Builder(this);
        builder.setMessage("任务已经完成").setPositiveButton("确定", null);
        builder.show();
    }

    private void openRecharge() {
        Intent intent = new Intent(this, RechargeActivity.class);
        intent.putExtra("extra_show_success", false);
        // Started for a result, so a RESULT_OK can mark step 2 in onActivityResult.
        startActivityForResult(intent, requestCodeRecharge);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // taskInfo is set only in initViews; if it is still null here, content building is
        // skipped.
        if (taskInfo == null) {
            return;
        }
        initContent();
    }

    private void initContent() {
        setTitle("新手任务");
        String url = taskInfo.getImage_url();
        // The banner loads only for a non-blank url; otherwise the resized view stays empty.
        if (StringUtils.isNotBlank(url)) {
            ImageLoader.loadUrl(this, url).into(bannerImage);
        }

        bindSummary();
        // The cards are bound before they are added, so they first appear in the correct state.
        refreshAllSteps();

        // One params object is shared by all three cards: 28 dp side margins and 15 dp top
        // spacing.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int padding = ScreenUtils.dpToPx(this, 28.0F);
        params.setMargins(padding, ScreenUtils.dpToPx(this, 15.0F), padding, 0);
        cardContainer.addView(step1Card, params);
        cardContainer.addView(step2Card, params);
        cardContainer.addView(step3Card, params);
    }

    /**
     * Network task that sends the claim-reward request for one task id.
     */
    private class RewardClaimTask extends BaseNetTask {
        private RewardClaimTask(Context context, ApiRequest request) {
            super(context, request);
            // Passes -1 for both cache times and turns on the progress indicator and error
            // messages for this request.
            setCacheTimes(-1L, -1L);
            setShowProgress(true);
            setShowErrorMessage(true);
        }

        public RewardClaimTask(Context context, String taskId) {
            // The public constructor builds the request with ApiRequests.claimNoviceTaskReward.
            this(context, ApiRequests.claimNoviceTaskReward(taskId));
        }
    }

}
