/*
 * Binds a phone number to the current user by combining an SMS code, an optional image captcha and
 * a bind request. The user first requests an SMS code. Verifying that code then leads to a bind
 * request, and the server's error codes on that request branch into follow-up dialogs. The verify
 * and bind jobs are bound to progressHelper for loading and messages. Each successful bind logs
 * the returned User in, posts PhoneBindSuccessEvent and finishes. captchaId links the image
 * captcha on screen to the next SMS request, so a refreshed image must be answered before
 * requesting again.
 */
package cn.briletia.account.activity.login.bind

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager

import cn.briletia.account.model.User
import cn.briletia.account.model.beans.login.SmsCaptchaType
import cn.briletia.account.model.beans.login.VerifySmsCaptchaResponse
import cn.briletia.account.model.event.PhoneBindSuccessEvent
import cn.briletia.account.model.session.AccountManager
import cn.briletia.common.exception.APIException
import cn.briletia.common.exception.ErrorResp
import cn.briletia.common.net.api.ApiJob
import cn.briletia.common.util.StringUtils
import cn.briletia.common.widget.DialogHelper
import cn.briletia.location.city.model.WeicheCity
import cn.briletia.location.locate.LocationProvider
import cn.briletia.martin.R
import cn.briletia.martin.mvp.presenter.base.BaseActivityPresenter
import cn.briletia.martin.net.ApiRequests
import cn.briletia.martin.util.ImageLoader
import cn.briletia.martin.util.ServerUrls
import cn.briletia.martin.widget.dialog.LoadingDialog

import app.api.AccountApi
import app.account.login.view.bind.BindPhoneViewIns

import org.greenrobot.eventbus.EventBus

import java.util.UUID

class BindPhoneActivity : BaseActivityPresenter<BindPhoneViewIns>() {
    private var inputMethodManager: InputMethodManager? = null
    /**
     * Created at construction with the activity as context. It shows every validation message and
     * is bound to the verify and bind jobs.
     */
    private var progressHelper = DialogHelper(this)
    /**
     * Read from the launching intent in onCreate, and false when absent. It is forwarded to both
     * bind requests: as a Boolean to bindNewPhone and as 1 or 0 to bindPhone.
     */
    private var newUserLogin = false
    /**
     * Empty until refreshCaptchaImage runs. It is sent with every SMS captcha request, so after a
     * 1025 error it ties the request to the image currently displayed.
     */
    private var captchaId: String = ""

    override fun getViewIns(): BindPhoneViewIns {
        return BindPhoneViewIns()
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Routes clicks on these three views to _onClick.
        mViewIns.bindClickEvent(this, R.id.btn_verify_bind_phone, R.id.btn_get_bind_phone_captcha,
                R.id.view_phone_back)
        newUserLogin = getIntent().getBooleanExtra("extra_new_user_login", false)
    }

    override fun _onClick(v: View?) {
        when (v?.getId()) {
            R.id.btn_verify_bind_phone -> verifySmsCaptcha()
            R.id.btn_get_bind_phone_captcha -> requestSmsCaptcha()
            R.id.view_phone_back -> onBackPressed()
        }
    }

    /**
     * Shows a message and returns false for blank or non-mobile input. The blank check runs first,
     * so an empty field gets the "enter phone" message rather than the format one.
     */
    private fun checkPhoneLegal(): Boolean {
        if (mViewIns.tvBindPhoneInputPhone.getText() == null || StringUtils.isBlank(mViewIns.tvBindPhoneInputPhone.getText().toString())) {
            progressHelper.showMessage("请输入您的手机号", true)
            return false
        } else if (mViewIns.tvBindPhoneInputPhone.getText() == null || !StringUtils.isMobileNumber("" + mViewIns.tvBindPhoneInputPhone.getText())) {
            progressHelper.showMessage("请输入正确的手机号", true)
            return false
        }
        return true
    }

    private fun checkSmsCaptchaValid(): Boolean {
        if (StringUtils.isBlank(mViewIns.tvBindPhoneInputCaptcha.getText().toString())) {
            progressHelper.showMessage("请输入短信验证码", true)
            return false
        }
        return true
    }

    /**
     * Passes automatically while the image-captcha row is hidden, which it stays until
     * onSmsCaptchaError reveals it.
     */
    private fun checkImageCaptchaValid(): Boolean {
        if (mViewIns.tvBindPhoneInputImageCaptcha.getVisibility() != View.VISIBLE) {
            return true
        }
        if (StringUtils.isBlank(mViewIns.tvBindPhoneImageCaptcha.getText().toString())) {
            progressHelper.showMessage("请输入图形验证码", true)
            return false
        }
        return true
    }

    /**
     * 获取短信验证码
     */
    private fun requestSmsCaptcha() {
        if (checkPhoneLegal() && checkImageCaptchaValid()) {
            val phone: String = mViewIns.tvBindPhoneInputPhone.getText().toString()
            // Null rather than empty while the image row is hidden, so no image code is sent
            // before one has been asked for.
            val imageCode: String? =
                    if (mViewIns.tvBindPhoneInputImageCaptcha.getVisibility() == View.VISIBLE) mViewIns.tvBindPhoneImageCaptcha.getText().toString() else null
            val job = ApiJob<Any>(AccountApi.requestSmsCaptcha(phone, imageCode, captchaId,
                    SmsCaptchaType.PHONE_BIND.getValue(), null))
            // Custom messages for specific server error codes of this request.
            job.getOptions().putMessage(1010, "请输入正确手机号码")
                    .putMessage(1024, "请输入正确图片验证码")
                    .putMessage(1023, "获取短信验证码失败，请重试~")
                    .putMessage(1026, "图片验证码已失效，请重新输入")
                    .putMessage(1066, "请输入正确手机号码")
            job.setErrorToastEnabled(true)
            job.onError { this.onSmsCaptchaError(it) }
            job.execute()
            // The countdown starts as soon as the request is sent, not on success.
            // onSmsCaptchaError stops it so the user can retry.
            mViewIns.captchaCountDownButton.startCountDown()
        }
    }

    private fun onSmsCaptchaError(throwable: Throwable) {
        mViewIns.captchaCountDownButton.stopCountDown()
        if (throwable is APIException) {
            val error: ErrorResp? = throwable.getError()
            // A missing error body counts as code 0. Only code 1025 loads a fresh image and shows
            // the image-captcha row, after which checkImageCaptchaValid requires an entry.
            if ((if (error != null) error.code else 0) == 1025) {
                refreshCaptchaImage()
                mViewIns.tvBindPhoneInputImageCaptcha.setVisibility(View.VISIBLE)
            }
        }
    }

    private fun refreshCaptchaImage() {
        var captchaId: String = UUID.randomUUID().toString()
        this.captchaId = captchaId
        // The stored id is the UUID without hyphens. For example,
        // 123e4567-e89b-12d3-a456-426614174000 becomes 123e4567e89b12d3a456426614174000, which is
        // appended to the captcha URL and later sent with the SMS request.
        this.captchaId = captchaId.replace("-", "")
        ImageLoader.loadUrl(this, ServerUrls.getCaptchaUrl() + this.captchaId)
                .placeholder(R.drawable.bg_gray_dash)
                .error(R.drawable.license_status_yellow)
                .into(mViewIns.ivCaptcha)
    }

    /**
     * 验证短信验证码
     */
    private fun verifySmsCaptcha() {
        // Local checks run first, then the server verifies the SMS code. Only on success does
        // submitBind send the actual bind.
        if (checkSmsCaptchaValid() && checkPhoneLegal()) {
            val phoneNum: String = mViewIns.tvBindPhoneInputPhone.getText().toString()
            val smsCaptcha: String = mViewIns.tvBindPhoneInputCaptcha.getText().toString()
            val job = ApiJob<VerifySmsCaptchaResponse>(AccountApi.verifySmsCaptcha(smsCaptcha, phoneNum, SmsCaptchaType.PHONE_BIND))
            job.getOptions().setShowProgress(true).setLoadingDialog(LoadingDialog(this))
            progressHelper.bindJob(job)
            job.onSuccess { onVerifySmsSuccess(phoneNum, it) }.onError(this::onBindError).execute()
        }
    }

    private fun onVerifySmsSuccess(phoneNum: String, response: VerifySmsCaptchaResponse) {
        // isBindNewPhone decides which bind request submitBind builds.
        submitBind(phoneNum, response.isBindNewPhone())
    }

    /**
     * 绑定已存在的账户
     */
    private fun bindPhone(retainWechat: Boolean, phone: String) {
        // retainWechat carries the choice made in SelectRetainAccountDialog and is sent with the
        // current user's weixin_id.
        val job = ApiJob<User>(ApiRequests.checkPhoneBindConflict(retainWechat, phone, AccountManager.getInstance().getUser().weixin_id))
        job.getOptions().setShowProgress(true).setLoadingDialog(LoadingDialog(this))
        progressHelper.bindJob(job)
        job.onSuccess { this.onBindSuccess(it) }
                .onError { this.onBindFailure(phone, retainWechat, it) }
                .execute()
    }

    /**
     * 提交手机号绑定
     */
    private fun submitBind(phoneNum: String, newWechat: Boolean) {
        // Repeats the checks because the fields may have changed while verification was in flight.
        // A failure here shows a message and sends no bind.
        if (checkSmsCaptchaValid() && checkPhoneLegal()) {
            val weixinId = AccountManager.getInstance().getUser().weixin_id
            val request = if (newWechat) {
                val city: WeicheCity? = LocationProvider.getCurrentCity()
                // With no current city, city id 1 is sent. The SMS code is read again from the
                // field rather than taken from the verify step.
                ApiRequests.bindNewPhone(if (city == null) 1 else city.id, phoneNum, mViewIns.tvBindPhoneInputCaptcha.getText().toString(), "", weixinId, newUserLogin)
            } else {
                ApiRequests.bindPhone(phoneNum, "", if (newUserLogin) 1 else 0, weixinId)
            }
            val job = ApiJob<User>(request)
            job.getOptions().setShowProgress(true).setLoadingDialog(LoadingDialog(this))
            progressHelper.bindJob(job)
            job.onSuccess { this.onSubmitSuccess(it) }
                    .onError { this.onSubmitFailure(phoneNum, it) }
                    .execute()
        }
    }

    private fun onSubmitSuccess(it: User) {
        AccountManager.getInstance().loginWithPassword(it, "")
        progressHelper.showMessage("绑定成功", true)
        EventBus.getDefault().post(PhoneBindSuccessEvent())
        finish()
    }

    private fun onSubmitFailure(phone: String, t: Throwable) {
        if (t is APIException) {
            // A missing error body counts as 0. Code 2100 lets the user pick which account to
            // keep, which continues through bindPhone. Code 2101 shows the balance dialog with
            // phone-account wording. Any other API error shows its detail.
            when (t.getError()?.code ?: 0) {
                2100 -> showSelectRetainAccountDialog(phone)
                //手机账号存在余额
                2101 -> showBalanceRemindDialog(phone, true)
                else -> progressHelper.showMessage(t.getError()?.detail, true)
            }
        } else {
            progressHelper.showMessage(t.message, true)
        }
    }

    private fun onBindSuccess(it: User) {
        AccountManager.getInstance().loginWithPassword(it, "")
        progressHelper.showMessage("绑定成功", true)
        EventBus.getDefault().post(PhoneBindSuccessEvent())
        finish()
    }

    private fun onBindFailure(phone: String, retainWechat: Boolean, t: Throwable) {
        if (t is APIException) {
            val error: ErrorResp? = t.getError()
            // On 2101 the retainWechat flag becomes the dialog's hasPhoneAccount, so keeping the
            // WeChat account shows the phone-account wording.
            if ((if (error != null) error.code else 0) == 2101) {     //账号存在余额
                showBalanceRemindDialog(phone, retainWechat)
            } else {
                progressHelper.showMessage(error?.detail, true)
            }
        } else {
            progressHelper.showMessage(t.message, true)
        }
    }

    /**
     * Used only for the SMS verification job. An API error without detail shows an empty message.
     */
    private fun onBindError(throwable: Throwable) {
        if (throwable is APIException) {
            var retStr: String? = ""
            val error: ErrorResp? = throwable.getError()
            if (error != null && error.detail != null) {
                retStr = error.detail
            }
            progressHelper.showMessage(retStr, true)
        } else {
            progressHelper.showMessage(throwable.message, true)
        }
    }

    private fun showSelectRetainAccountDialog(phoneNumb: String) {
        // Retaining the phone calls bindPhone with retainWechat false. Retaining the WeChat
        // account calls it with true.
        SelectRetainAccountDialog(phoneNumb, object : SelectRetainAccountDialog.RetainAccountCallback {
            override fun onRetainPhone() {
                bindPhone(false, phoneNumb)
            }

            override fun onRetainWeixin() {
                bindPhone(true, phoneNumb)
            }
        }).show(getSupportFragmentManager(), "SelectRetainAccountDialog")
    }

    private fun showBalanceRemindDialog(phoneNumb: String, hasPhoneAccount: Boolean) {
        AccountHasBalanceRemindDialog(hasPhoneAccount, object : AccountHasBalanceRemindDialog.BalanceRemindCallback {
            override fun onCopyWeixinAccount(weixin: String) {
                // Copies the string handed back by the dialog's copy button as plain text with no
                // label.
                val clipboard: ClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip: ClipData? = ClipData.newPlainText(null, weixin)
                // 复制到剪贴板
                clipboard.setPrimaryClip(clip)
            }
        }).show(getSupportFragmentManager(), "AccountHasBalanceRemindDialog")
    }

    override fun finish() {
        super.finish()
        // Replaces the exit animation for every finish, including the success paths: nothing
        // animates in, and this screen slides out to the right.
        overridePendingTransition(0, R.anim.slide_right_out)
    }

    companion object {
    }
}
