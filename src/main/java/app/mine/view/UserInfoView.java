/*
 * Renders the header of the "me" screen in one of two states. showUserInfo fills the logged-in
 * state (avatar, nickname, and either the phone number or a bind prompt) from AccountManager's
 * current user, while showLoginPrompt shows the login prompt instead. onVerticalScroll tracks
 * whether the header is collapsed and plays an arrow animation only when the sign of the scroll
 * offset changes. All view fields are set in onViewInflated and must not be used before it.
 */
package app.mine.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.briletia.account.model.User;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.AppContext;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.ImageLoader;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class UserInfoView extends BaseView {

  private TextView bindHintText;
  private ImageView avatar;
  private TextView nicknameText;
  private TextView phoneText;
  private ImageView vipIcon;
  private TextView subtitleText;
  private TextView loginButtonText;

  private View loggedInView;
  private View loggedOutView;
  private View arrowView;
  private RelativeLayout headerLayout;
  private RelativeLayout animatedLayout;
  private LinearLayout bindHintLayout;

  private Context context;
  /**
   * Becomes true once the scroll offset goes negative; only a change in this flag starts an
   * animation.
   */
  private boolean isCollapsed = false;

  public UserInfoView(Context context) {
    this.context = context;
  }

  private void logEvent(String event) {
    LogManager.getInstance(AppContext.getContext()).logEvent(event);
  }

  private void animateArrow(boolean down) {
    int id = down ? R.anim.mine_arrow_animation : R.anim.mine_arrow_top_animation;
    // fillAfter keeps the animation's final transform, so the arrow stays in its end position
    // until the opposite animation runs.
    Animation animation = AnimationUtils.loadAnimation(AppContext.getContext(), id);
    animation.setFillAfter(true);
    animatedLayout.startAnimation(animation);
  }

  @Override
  protected void onViewInflated() {
    super.onViewInflated();
    this.headerLayout = findViewById2(R.id.header_layout);
    this.bindHintText=findViewById2(R.id.bind_hint_text);
    this.bindHintLayout = findViewById2(R.id.bind_hint_layout);
    this.loggedInView = findViewById2(R.id.ll_logged_in);
    this.loggedOutView = findViewById2(R.id.ll_login_prompt);
    this.loginButtonText = findViewById2(R.id.tv_login_button_text);
    this.arrowView = findViewById2(R.id.iv_arrow_view);
    this.subtitleText = findViewById2(R.id.tv_subtitle);
    this.avatar = findViewById2(R.id.iv_avatar);
    this.nicknameText = findViewById2(R.id.tv_nickname);
    this.phoneText = findViewById2(R.id.tv_phone);
    this.vipIcon = findViewById2(R.id.iv_vip);
    this.animatedLayout = findViewById2(R.id.foreground_layout);
  }

  public void setHeaderOffset(int offset) {
    // Adds to the existing top padding, so repeated calls add up.
    int top = headerLayout.getPaddingTop();
    top += offset;
    headerLayout.setPadding(headerLayout.getPaddingLeft(), top,
        headerLayout.getPaddingRight(), headerLayout.getPaddingBottom());
  }

  public void showUserInfo() {
    loggedInView.setVisibility(View.VISIBLE);
    loggedOutView.setVisibility(View.GONE);
    // The user is dereferenced without a null check, so this should only be called while an
    // account is logged in.
    User user = AccountManager.getInstance().getUser();
    // A blank avatar URL sets the default drawable directly and skips the network load.
    if (StringUtils.isBlank(user.getHead_img_url())) {
      avatar.setImageResource(R.drawable.ic_account_mine_avatar);
    } else {
      ImageLoader
          .loadUrl(context, user.getHead_img_url())
          .placeholder(R.drawable.ic_account_mine_avatar)
          .error(R.drawable.ic_account_mine_avatar)
          .circleCrop()
          .listener(new RequestListener<Drawable>() {
            @Override
            // 加载头像失败, 去掉内边距
            public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                        Target<Drawable> target, boolean isFirstResource) {
              avatar.setPadding(0, 0, 0, 0);
              // Returning false lets Glide go on with its normal handling, such as showing the
              // error drawable.
              return false;
            }

            @Override
            // 加载头像成功, 设置内边距
            public boolean onResourceReady(Drawable resource, Object model,
                                           Target<Drawable> target, DataSource dataSource,
                                           boolean isFirstResource) {
              // Uses 4dp of padding, which is 12px at a density of 3.
              int padding = ScreenUtils.dpToPx(context, 4);
              avatar.setPadding(padding, padding, padding, padding);
              return false;
            }
          })
          .into(avatar);
    }
    String nickname = user.getNickname();
    String phone = user.getUser_phone();
    String wxId = user.getWeixin_id();

    nicknameText.setText(nickname);

    // With both WeChat and phone set, the phone number is shown; with only one of them set, a
    // prompt to bind the missing account is shown and logged. If neither is set, the visibility of
    // these views is left as it was.
    if (StringUtils.isNotBlank(wxId) && StringUtils.isNotBlank(phone)) {
      phoneText.setText(phone);
      phoneText.setVisibility(View.VISIBLE);
      bindHintLayout.setVisibility(View.GONE);
    } else if (StringUtils.isNotBlank(wxId)) {
      phoneText.setVisibility(View.GONE);
      bindHintLayout.setVisibility(View.VISIBLE);
      bindHintText.setText("绑定手机号");
      // This event is logged on every showUserInfo call that reaches this branch, not just the
      // first.
      logEvent("2164");
    } else if (StringUtils.isNotBlank(phone)) {
      phoneText.setVisibility(View.GONE);
      bindHintLayout.setVisibility(View.VISIBLE);
      bindHintText.setText("绑定微信账号");
      logEvent("2162");
    }
  }

  public void showLoginPrompt() {
    // INVISIBLE keeps the logged-in area's space in the layout, unlike GONE.
    loggedInView.setVisibility(View.INVISIBLE);
    loggedOutView.setVisibility(View.VISIBLE);
    loginButtonText.setText("登录/注册");
  }

  public void setArrowVisible(boolean isVipUser) {
    // The arrow is hidden with INVISIBLE, so it keeps its space in the layout.
    arrowView.setVisibility(isVipUser ? View.VISIBLE : View.INVISIBLE);
  }

  public void setSubtitle(String text) {
    subtitleText.setText(text);
  }

  public void setVipVisible(boolean isVipUser) {
    vipIcon.setVisibility(isVipUser ? View.VISIBLE : View.GONE);
  }

  public void onVerticalScroll(int scrollY) {
    // Going from 0 to -5 collapses the header and plays the top animation; returning to 0 or above
    // plays the down animation. Further values with the same sign do nothing.
    if (scrollY < 0 && !isCollapsed) {
      isCollapsed = true;
      animateArrow(false);
    } else if (scrollY >= 0 && isCollapsed) {
      isCollapsed = false;
      animateArrow(true);
    }
  }
}
