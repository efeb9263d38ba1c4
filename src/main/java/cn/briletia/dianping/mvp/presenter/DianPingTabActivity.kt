/*
 * Hosts a single DianPingMainPageFragment in the content container and gives it an
 * "is_in_second_page" argument set to true. The status bar is set to use dark text.
 */
package cn.briletia.dianping.mvp.presenter

import android.os.Bundle
import androidx.fragment.app.Fragment
import cn.briletia.dianping.mvp.view.DianPingPlainView
import cn.briletia.martin.R
import cn.briletia.martin.mvp.presenter.base.BaseActivityPresenter
import com.gyf.immersionbar.ImmersionBar

class DianPingTabActivity : BaseActivityPresenter<DianPingPlainView>() {

    private var mainPageFragment: DianPingMainPageFragment? = null

    override fun getViewIns() = DianPingPlainView()

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (mainPageFragment == null) {
            // The fragment reads this flag from its arguments to learn it sits inside this
            // activity.
            val args = Bundle().apply { putBoolean("is_in_second_page", true) }
            mainPageFragment =
                Fragment.instantiate(
                    this,
                    DianPingMainPageFragment::class.java.name,
                    args
                ) as DianPingMainPageFragment
            mainPageFragment?.arguments = args
        }
        // replace removes whatever fragment is currently in R.id.content before adding this one.
        supportFragmentManager.beginTransaction().replace(
            R.id.content,
            mainPageFragment!!
        ).commit()
    }
}
