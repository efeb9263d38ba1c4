/*
 * A base activity that sets the content view from getLayoutId, runs initViews, styles the status
 * bar with ImmersionBar, and records lifecycle state in a PlaybackState. onCreate first calls
 * Application.checkReInitApp and logs the class name, then inflates the layout, runs initViews and
 * applies the bar. onResume and onPause flip the paused flag and report page start and end to
 * PageTracker. onStart and onStop flip the stopped flag, and onDestroy releases all GSY videos.
 * Back handling hides the keyboard and, when this activity is the task root, opens getBackPage
 * before finishing, so leaving the last screen lands on that page instead of closing the task.
 */
package cn.briletia.martin.activity.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.briletia.common.util.Logger;
import cn.briletia.martin.Application;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.util.Pausable;
import cn.briletia.martin.util.PlaybackState;
import cn.briletia.martin.util.PageTracker;
import cn.briletia.martin.widget.CustomDialogFragment;

import com.gyf.immersionbar.ImmersionBar;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.kwad.sdk.R;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, CustomDialogFragment.CustomDialogClickListener, Pausable {
    public static final String EXTRA_ENTER_FROM_PUSH = "extra_enter_from_push";
    /**
     * The paused flag follows onResume and onPause, and the completed flag follows onStart and
     * onStop. Loading is set false in onCreate and true in onDestroy.
     */
    private final PlaybackState activityTracker = new PlaybackState();

    protected void hideSoftInput() {
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves a keyboard shown with SHOW_FORCED on screen.
        if (manager.isActive()) {
            manager.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void initContentView() {
        // A layout id of 0 skips setContentView, leaving the subclass to build its own content.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
    }

    @Override
    public void finish() {
        super.finish();
        // 子类给出退出动画时用它
        if (getExitAnim() != 0) {
            // An enter animation of 0 means the activity being returned to plays no animation of
            // its own.
            overridePendingTransition(0, getExitAnim());
        }
    }

    // 退出动画，0 为系统默认
    protected int getExitAnim() {
        return 0;
    }

    protected Class getBackPage() {
        return MainActivity.class;
    }

    protected void setBackgroundImage(Drawable drawable) {
        // Does nothing when the drawable is null or when R.id.bg is missing or is not an
        // ImageView.
        if (drawable == null) {
            return;
        }
        View bg = findViewById(R.id.bg);
        if (!(bg instanceof ImageView)) {
            return;
        }
        ImageView imageView = (ImageView) bg;
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageDrawable(drawable);
    }

    protected void setTitleWithIcon(CharSequence title, int titleImage) {
        TextView view = findViewById(R.id.title);
        if (view != null) {
            if (title != null) {
                view.setText(title);
            }
            // The left drawable is always set, so passing 0 clears an icon that was there before;
            // setTitle relies on this.
            view.setCompoundDrawablesWithIntrinsicBounds(titleImage, 0, 0, 0);
        }
    }

    protected void initImmersionBar() {
        // Also rerun from onConfigurationChanged so the bar styling is applied again after a
        // rotation or similar change.
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .keyboardEnable(shouldAdaptKeyboard())
                .statusBarDarkFont(true)
                .statusBarColor(getStatusBarColorId())
                .init();
    }

    @Override
    public boolean isDestroyed() {
        return super.isDestroyed();
    }

    protected boolean isEnterFromPush() {
        return getIntent().getBooleanExtra(EXTRA_ENTER_FROM_PUSH, false);
    }

    @Override
    public boolean isPaused() {
        return activityTracker.isPaused();
    }

    public boolean isStoped() {
        // True between onStop and the next onStart.
        return activityTracker.getCompleted();
    }

    @Override
    public void onBackPressed() {
        hideSoftInput();
        // Example: an activity opened from a push as the only one in its task starts getBackPage
        // and then finishes. Otherwise, or when getBackPage returns null, it just finishes.
        if (getBackPage() != null && isTaskRoot()) {
            Intent intent = new Intent(this, getBackPage());
            // CLEAR_TOP with SINGLE_TOP brings an existing instance of the back page forward,
            // delivering the intent to it rather than stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_button) {
            onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (needImmersionBar()) {
            initImmersionBar();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application.checkReInitApp();
        Logger.errorWithTag("ui[activity]", getLocalClassName());
        this.activityTracker.setLoading(false);
        // The layout is set before initViews so that view lookups in initViews find their targets;
        // the immersion bar comes after both.
        initContentView();
        initViews();
        if (needImmersionBar()) {
            initImmersionBar();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityTracker.setLoading(true);
        GSYVideoManager.releaseAllVideos();
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityTracker.setPaused(true);
        if (isReportPagePath()) {
            // Pages are reported under the fully qualified class name.
            PageTracker.onPageEnd(getClass().getName());
        }
        PageTracker.onActivityPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityTracker.setPaused(false);
        if (isReportPagePath()) {
            PageTracker.onPageStart(getClass().getName());
        }
        PageTracker.onActivityResume(this);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // WORKAROUND FOR BUG 19917
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.activityTracker.setCompleted(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.activityTracker.setCompleted(true);
    }

    @Override
    public void onDialogClick(int buttonId) {
    }

    @Override
    public void setTitle(CharSequence title) {
        setTitleWithIcon(title, 0);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // A null intent is replaced with an empty Intent before it is passed on.
        super.startActivityForResult(intent == null ? new Intent() : intent, requestCode);
    }

    protected abstract int getLayoutId();

    protected void initViews() {
    }

    protected boolean shouldAdaptKeyboard() {
        return false;
    }

    protected boolean shouldFinishOnBack() {
        return true;
    }

    public int getStatusBarColorId() {
        return R.color.tabbar_bg_color_light_red_dark;
    }

    protected boolean isReportPagePath() {
        return true;
    }

    public boolean needImmersionBar() {
        return true;
    }

}
