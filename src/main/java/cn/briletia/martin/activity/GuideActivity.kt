/*
 * Full-screen guide screen whose view reports completion through OnFinishGuideListener. On
 * completion it records the current version name under SplashActivity's guide-version key, opens
 * MainActivity and finishes with a custom transition.
 */
package cn.briletia.martin.activity

import android.content.Intent
import android.os.Bundle
import cn.briletia.common.prefs.PreferenceUtils
import cn.briletia.martin.R
import cn.briletia.martin.mvp.presenter.MainActivity
import cn.briletia.martin.mvp.presenter.base.BaseActivityPresenter
import cn.briletia.martin.mvp.view.GuideActivityView
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar

class GuideActivity : BaseActivityPresenter<GuideActivityView>(), GuideActivityView.OnFinishGuideListener {
    override fun getViewIns() = GuideActivityView()

    override fun initImmersionBar() {
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init()
    }

    override fun onFinishGuide() {
        // Stops a repeated finish signal from saving the version and launching MainActivity a
        // second time.
        if (isFinishing) return
        PreferenceUtils.putString(SplashActivity.KEY_GUIDE_VERSION, getString(R.string.app_version_name))
        launchMainActivity()
        overridePendingTransition(R.anim.activity_some_in, R.anim.activity_some_out)
        finish()
     }

    private fun launchMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        // If MainActivity is already in the task, the activities above it are cleared instead of
        // adding another copy on top.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        overridePendingTransition(R.anim.activity_some_in, R.anim.activity_some_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Wires the view's finish signal to onFinishGuide.
        mViewIns.listener = this
    }
}
