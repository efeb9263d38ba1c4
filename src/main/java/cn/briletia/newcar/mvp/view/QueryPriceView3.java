/*
 * Shows a lead form for asking a new-car price and lets its owner read and drive it: name, phone,
 * buy date, city, an optional picture captcha and SMS code, and a policy checkbox. onViewInflated
 * looks up every view, sizes the banner from screen width, and decides whether to show the SMS
 * code row from the stored time of the last code request. bindInquiry fills the intro text,
 * banner, checkbox default, news-type strip and cancel button from server data. The verification
 * steps are driven from outside: showVerifyCodeLayout configures the countdown button,
 * startCountDown runs it, and loadPicVerifyCode loads only once the captcha row is visible.
 */
package cn.briletia.newcar.mvp.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.location.city.model.WeicheCity;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.ServerUrls;
import cn.briletia.martin.widget.TimeCountTextView;
import cn.briletia.newcar.model.QuickInquiryModel;
import cn.briletia.newcar.mvp.presenter.NewCarQueryPriceActivity;
import app.newcar.adapter.NewsTypeAdapter;

import com.bumptech.glide.RequestBuilder;

public class QueryPriceView3 extends BaseFrameView {

    private ImageView bannerImage;   //封面
    private View newsLayout;   //新闻广告
    private EditText nameEdit;   //用户姓名
    private EditText phoneEdit;   //电话号码
    private TextView introText;
    private TextView buyDateText;
    private TextView cityText;
    private TextView cancelText;

    private View tipLayout;   //底部提示布局
    private View codeLayout;  //验证码
    private View picCodeLayout; //图片验证码
    private EditText picCodeEdit;
    private ImageView picCodeImage;
    private ImageView picCodeImage2;
    private View verifyCodeLayout;
    private EditText verifyCodeEdit;
    private TimeCountTextView verifyCodeButton;
    /**
     * Its selected state is the agreement state: bindInquiry sets the default and
     * togglePolicyChecked flips it.
     */
    private View policyCheck;  //用户协议

    /**
     * Given a horizontal layout manager and an adapter only in bindInquiry.
     */
    private RecyclerView newsTypeList;


    public QueryPriceView3(Context context) {
        super(context);
    }

    /**
     * Every view is looked up before adjustBannerSize and initVerifyCode run, since both use them.
     */
    @Override
    protected void onViewInflated() {
        setIconResource(R.drawable.query_price_icon);
        setTitle("新车询底价");
        bannerImage = (ImageView) findViewById2(R.id.cover_image);
        newsLayout = findViewById2(R.id.news_layout);
        introText = (TextView) findViewById2(R.id.intro_text);
        nameEdit = (EditText) findViewById2(R.id.name_edit);
        phoneEdit = (EditText) findViewById2(R.id.phone_edit);
        buyDateText = (TextView) findViewById2(R.id.buy_date_text);
        cityText = (TextView) findViewById2(R.id.city_text);
        cancelText = (TextView) findViewById2(R.id.cancel_text);
        tipLayout = findViewById2(R.id.tip_layout);
        codeLayout = findViewById2(R.id.code_layout);
        picCodeLayout = findViewById2(R.id.pic_code_layout);
        picCodeEdit = (EditText) findViewById2(R.id.pic_code_edit);
        picCodeImage = (ImageView) findViewById2(R.id.pic_code_image);
        picCodeImage2 = (ImageView) findViewById2(R.id.pic_code_image2);
        verifyCodeLayout = findViewById2(R.id.verify_code_layout);
        verifyCodeEdit = (EditText) findViewById2(R.id.verify_code_edit);
        verifyCodeButton = (TimeCountTextView) findViewById2(R.id.verify_code_button);
        policyCheck = findViewById2(R.id.statement_check_btn);
        newsTypeList = (RecyclerView) findViewById2(R.id.news_type_list);
        findViewById2(R.id.privacy_policy_text).setOnClickListener(v -> openPrivacyPolicy(v));

        adjustBannerSize();

        //验证码倒计时
        long curTime = PreferenceUtils.getLong(NewCarQueryPriceActivity.QUERY_PRICE_VERIFY_CODE_MSEC_KEY);
        // The stored millisecond timestamp decides whether the SMS code row starts visible.
        initVerifyCode(curTime);
    }

    private void openPrivacyPolicy(View view) {
        RedirectUtils.openUrl(context, "http://policy.example/autobot/ask/Privacy?c=2&t=1");
    }

    /**
     * Banner height is half the screen width, and the news block's top margin is 0.75555557 of
     * that height. On a 1080px screen that gives 540 and 408.
     */
    private void adjustBannerSize() {
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int imageHeight = (int) (screenWidth * 0.5f);

        ConstraintLayout.LayoutParams bannerParams = (ConstraintLayout.LayoutParams) bannerImage.getLayoutParams();
        bannerParams.height = imageHeight;
        // The params are changed in place, so a layout pass has to be requested for the new height
        // to apply.
        bannerImage.requestLayout();

        ConstraintLayout.LayoutParams newsParams = (ConstraintLayout.LayoutParams) newsLayout.getLayoutParams();
        int topMargin = (int) (imageHeight * 0.75555557f);
        newsParams.topMargin = topMargin;
        newsLayout.requestLayout();

    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_query_price;
    }

    public EditText getPhoneEdit() {
        return phoneEdit;
    }


    /**
     * Returns the raw text, untrimmed.
     */
    public String getUserName() {
        return nameEdit.getText().toString();
    }

    public String getVerifyCode() {
        return verifyCodeEdit.getText().toString();
    }

    public View getPicCodeLayout() {
        return picCodeLayout;
    }

    public EditText getPicCodeEdit() {
        return picCodeEdit;
    }


    /**
     * A blank name leaves the field unchanged. A blank phone falls back to the logged-in user's
     * phone, and if that is blank too the field is left unchanged.
     */
    public void fillUserInfo(String name, String phone) {
        //如果name或者phone不为空的话，使用name和phone填充
        if (StringUtils.isNotBlank(name)) {
            nameEdit.setText(name);
        }
        //如果phone不为空使用phone
        if (StringUtils.isNotBlank(phone)) {
            phoneEdit.setText(phone);
        } else {
            //如果phone为空使用用户登陆的phone
            phone = AccountManager.getInstance().getUser().getUser_phone();
            if (StringUtils.isNotBlank(phone)) {
                phoneEdit.setText(phone);
            }
        }

    }

    /**
     * Does nothing unless the captcha row is visible, so showPicVerifyCode must come first; the
     * image URL is the captcha base URL with the id appended.
     */
    public void loadPicVerifyCode(String captcha_id) {
        if (picCodeLayout.getVisibility() == View.VISIBLE) {
            RequestBuilder<Drawable> drawableRequestBuilder = ImageLoader.loadUrl(context, ServerUrls.getCaptchaUrl() + captcha_id).placeholder(R.drawable.captcha_placeholder);
            drawableRequestBuilder.error(R.drawable.captcha_error).into(picCodeImage);
        }
    }

    // 清空已填的姓名和手机号
    public void clearInputs() {
        // Only name and phone are cleared; codes, date and city stay.
        nameEdit.setText("");
        phoneEdit.setText("");
    }

    public void setVerifyCodeEnabled(boolean check) {
        verifyCodeButton.setEnabled(check);
    }

    /**
     * A null city or blank name is ignored and the previous text stays.
     */
    public void setCity(WeicheCity city) {
        if (city != null && !StringUtils.isBlank(city.getName())) {
            cityText.setText(city.getName());
        }
    }

    /**
     * A null model or null data changes nothing. The cancel button shows only for the value 1.
     */
    public void bindInquiry(QuickInquiryModel quickInquiryModel) {
        if (quickInquiryModel != null && quickInquiryModel.getData() != null) {
            // The text is parsed as HTML, so markup in it is rendered rather than shown.
            introText.setText(Html.fromHtml(quickInquiryModel.getData().getTxt()));
            ImageLoader.loadUrl(context, quickInquiryModel.getData().getBanner()).placeholder(R.drawable.query_price_banner_placeholder).error(R.drawable.query_price_banner_placeholder).into(bannerImage);
            policyCheck.setSelected(quickInquiryModel.getData().isCheck_status());
            newsTypeList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            newsTypeList.setAdapter(new NewsTypeAdapter(context, quickInquiryModel.getData().getNws_type()));
            if (quickInquiryModel.getData().getCancelButton() == 1) {
                cancelText.setVisibility(View.VISIBLE);
            } else {
                cancelText.setVisibility(View.GONE);
            }
        }
    }


    /**
     * A blank date leaves the current text in place.
     */
    public void setBuyCarDate(String buyCarDate) {
        if (StringUtils.isNotBlank(buyCarDate)) {
            buyDateText.setText(buyCarDate);
        }
    }

    public void refreshView() {
    }

    /**
     * Shows both code rows and sets the countdown format, a total of 60000 and the two text
     * colours; it does not start counting, which startCountDown does.
     */
    public void showVerifyCodeLayout() {
        codeLayout.setVisibility(View.VISIBLE);
        verifyCodeLayout.setVisibility(View.VISIBLE);
        verifyCodeButton.setCountDownTip(context.getString(R.string.countdown_tip_format));
        verifyCodeButton.setCountTotalTime(60000);
        verifyCodeButton.setNormalTextColor(context.getResources().getColor(R.color.main_blue));
        verifyCodeButton.setCountDownTextColor(context.getResources().getColor(R.color.countdown_text));
    }

    /**
     * Shows the tip together with the captcha row; loadPicVerifyCode depends on this visibility.
     */
    public void showPicVerifyCode() {
        tipLayout.setVisibility(View.VISIBLE);
        picCodeLayout.setVisibility(View.VISIBLE);
    }

    public void startCountDown() {
        verifyCodeButton.startCountDown();
    }

    public void togglePolicyChecked() {
        policyCheck.setSelected(!policyCheck.isSelected());
    }


    /**
     * Tells the owner whether an SMS code is expected in the form.
     */
    public boolean isVerifyCodeVisible() {
        return verifyCodeLayout.getVisibility() == View.VISIBLE;
    }

    public boolean isPolicyChecked() {
        return policyCheck.isSelected();
    }

    public String getPhoneNumber() {
        return phoneEdit.getText().toString();
    }

    //距离上次获取验证码十分钟内展示短信验证码输入，否则隐藏
    private void initVerifyCode(long curTime) {
        if (System.currentTimeMillis() - curTime < 10 * 60 * 1000) {
            showVerifyCodeLayout();
        } else {
            verifyCodeLayout.setVisibility(View.GONE);
        }
    }


}
