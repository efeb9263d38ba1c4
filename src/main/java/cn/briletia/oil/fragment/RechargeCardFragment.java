/*
 * Builds a prepaid oil card top-up screen: it loads a per-city card configuration, shows the
 * brands, a banner carousel and a grid of top-up amounts, checks the typed card number with a
 * lookup task and passes a built order to the order page behind a login screen. loadCardConfig
 * feeds applyCardConfig, which picks the brand index and calls refreshBrandView; that swaps in the
 * BrandForm for the brand and starts queryAccountInfo. The two BrandForm objects share one
 * card-number field, one phone field and one icon, so the form being left must copy the fields out
 * before the next one writes them back. The selected amount lives in CardAdapter and is read when
 * an order is built. A Handler drives the banner auto-scroll until the view is destroyed, and
 * EventBus city events trigger a reload between attach and detach.
 */
package cn.briletia.oil.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.briletia.account.activity.login.AlertMessageDialog;
import cn.briletia.account.activity.login.LoginActivity;
import cn.briletia.account.model.User;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.location.city.event.CityEvent;
import cn.briletia.martin.activity.base.BaseFragment;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.util.Dialogs;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.ShareUtils;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.widget.CompactGridView;
import cn.briletia.martin.widget.LoadingFrameLayout;
import cn.briletia.martin.widget.pulltorefresh.PullRefreshLayout;
import cn.briletia.martin.widget.viewpager.CirclePageIndicator;
import cn.briletia.martin.widget.viewpager.loopviewpager.LoopPagerAdapter2;
import cn.briletia.martin.widget.viewpager.loopviewpager.LoopViewPager;
import cn.briletia.oil.activity.RechargeCardOrderActivity;
import cn.briletia.martin.model.json.oil.OilPrepayBrand;
import cn.briletia.martin.model.json.oil.OilPrepayCard;
import cn.briletia.oil.model.OilPrepayCardAccountInfo;
import cn.briletia.martin.model.json.oil.OilPrepayCardBanner;
import cn.briletia.oil.model.OilPrepayCardConfig;
import cn.briletia.oil.model.OilPrepayOrder;
import cn.briletia.oil.task.OilCardTask;
import cn.briletia.oil.task.OilPrepayCardConfigTask;
import cn.briletia.share.ShareEntity;

import com.kwad.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RechargeCardFragment extends BaseFragment {

	/**
	 * Set in onAttach and again in initViews, and set to null in onDestroyView; queryAccountInfo
	 * and onSelectedCityChanged return early while it is null.
	 */
	private Activity activity;

	/**
	 * Kept so that a new load can cancel the previous one before starting; only the newest task's
	 * callback then updates the screen.
	 */
	private OilPrepayCardConfigTask configTask;
	/**
	 * Kept for the same reason as configTask: a new lookup cancels the running one first.
	 */
	private OilCardTask accountInfoTask;
	/**
	 * Last configuration returned by the config task; it is null until the first success, and
	 * getCurrentBrand, the help menu and showNoBrandDialog all check for that.
	 */
	private OilPrepayCardConfig cardConfig;
	/**
	 * Each form is created by refreshBrandView the first time its brand is shown and is reused
	 * afterwards, so the number and phone typed for each brand survive switching.
	 */
	private BrandForm sinopecForm, petroChinaForm;
	/**
	 * The form whose values are currently in the shared input fields.
	 */
	private BrandForm shownForm;

	private CardAdapter cardAdapter;

	/**
	 * Brand index: 0 reads getZhonghuaCard and sinopecForm, 1 reads getZhongshiyouCard and
	 * petroChinaForm; queryAccountInfo does nothing for any other value.
	 */
	private int selectedBrand = 0;

	private Button submitButton;
	private CheckBox agreementCheck;
	private EditText cardNumberInput, phoneInput;
	private TextView summaryText;
	private Animation shakeAnimation;
	private View helpView;
	private PullRefreshLayout refreshLayout;
	private LoadingFrameLayout loadingLayout;
	private View emptyView;
	private ViewStub emptyStub;

	private View bothAvailableDivider, zhonghuaPanel, zhongshiyouPanel;
	private TextView titleText;

	private ImageView brandIcon;

	//Banners
	private LoopViewPager bannerPager;
	private CirclePageIndicator pageIndicator;
	private View bannerContainer;
	private BannerAdapter bannerAdapter;

	/**
	 * Milliseconds between automatic banner advances, and also the pause after a manual swipe
	 * settles.
	 */
	private final int autoScrollDelay = 3000;
	private Handler handler;

	private final static int maxBanners = 10;
	/**
	 * One cached page view per banner position, indexed by instantiateItem; the size matches the
	 * cap that setBanners keeps.
	 */
	private View[] bannerViews = new View[maxBanners];
	/**
	 * Views for the loop pager's side pages: slot 0 for the one before the first banner, slot 1
	 * for the one after the last. The other pages use bannerViews.
	 */
	private View[] bannerViewsAlt = new View[2];
	/**
	 * After request code 1 the configuration reloads only on RESULT_OK; after code 2 it reloads
	 * whatever the result.
	 */
	private static final int REQUEST_CODE_LOGIN_FOR_CHECK_LOGIN = 1;
	private static final int REQUEST_CODE_LOGIN_FOR_OPEN_ORDER = 2;
	/**
	 * True until the first loadCardConfig call; it decides between the full loading frame and the
	 * pull-to-refresh spinner.
	 */
	private boolean firstLoad = true;

	/**
	 * Shown by validateOrder when no one is logged in; the login button starts LoginActivity with
	 * request code 1, so a successful login reloads the configuration.
	 */
	private void showLoginPrompt() {
		final AlertMessageDialog dialog = new AlertMessageDialog(activity);
		dialog.setTitleText("提示");
		dialog.setIndentedMessage("登录/注册示例账户，立享油卡充值优惠");
		dialog.setRightButton("取消", new View.OnClickListener() {
			@Override public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setLeftButton("登录/免费注册", new View.OnClickListener() {
			@Override public void onClick(View v) {
				startActivityForResult(new Intent(activity, LoginActivity.class),
						REQUEST_CODE_LOGIN_FOR_CHECK_LOGIN);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * The dialog is told whether zhonghua is available, which is false when no configuration has
	 * loaded; submitOrder shows it for lookup failure code 1211.
	 */
	private void showNoBrandDialog() {
		Dialogs.createChargeLimitDialog(getActivity(), cardConfig != null && cardConfig.isZhonghuaAvailable())
				.show();
	}

	/**
	 * Returns with nothing changed when there is no configuration or the brand has no card list.
	 * Otherwise it loads the brand's amounts into the grid, which clears the selected amount,
	 * shows the payment summary, swaps in the brand's form and starts a lookup for the number now
	 * in the field.
	 */
	private void refreshBrandView() {
		OilPrepayBrand currentBrand = getCurrentBrand();
		if (currentBrand == null || currentBrand.getOil_prepay_cards() == null) { return; }
		cardAdapter.setCards(currentBrand.getOil_prepay_cards());
		String summary = currentBrand.getPayment_summary();
		if (StringUtils.isNotEmpty(summary)) {
			// Only the \r characters are stripped, so "a\r\nb" shows with a single line break; an
			// empty summary leaves the previous text in place.
			summary = summary.replace("\r", "");
			summaryText.setText(summary);
		}

		// The form shown until now must capture the shared fields before refreshViews overwrites
		// them. Otherwise the number and phone typed for it are lost.
		if ("sinopec".equals(currentBrand.getBrand())) {

			if (shownForm != null) {
				shownForm.syncFromViews();
			}
			if (sinopecForm == null) {
				sinopecForm = createBrandForm(currentBrand.getBrand());
				// Drives the length filter and hint in refreshViews and the length at which the
				// text watcher starts a lookup: 19 here, 16 for petro_china.
				sinopecForm.cardNumberLength = 19;
			}
			shownForm = sinopecForm;
			sinopecForm.refreshViews();

		} else if ("petro_china".equals(currentBrand.getBrand())) {

			if (shownForm != null) {
				shownForm.syncFromViews();
			}
			if (petroChinaForm == null) {
				petroChinaForm = createBrandForm(currentBrand.getBrand());
				petroChinaForm.cardNumberLength = 16;
			}
			shownForm = petroChinaForm;
			petroChinaForm.refreshViews();
		} else {
			// A brand other than the two known strings gets no form, and the submit button is
			// disabled.
			submitButton.setEnabled(false);
		}

		// Runs after refreshViews has put the stored number into the field, so a remembered number
		// is checked at once; queryAccountInfo returns early when the field is empty.
		queryAccountInfo(null);
	}

	/**
	 * Starts LoginActivity, not the order page, passing the order page class plus the order and
	 * configuration as extras; the result comes back with request code 2, which reloads the
	 * configuration.
	 */
	private void goToOrderPage(OilPrepayOrder order) {
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("extra_target_class", RechargeCardOrderActivity.class);
		intent.putExtra("extra_prepay_order", order);
		intent.putExtra("extra_pay_card_config_infos", cardConfig);
		startActivityForResult(intent, REQUEST_CODE_LOGIN_FOR_OPEN_ORDER);
	}

	/**
	 * Checks the card number, then the phone, then the amount, and shows only the first failure;
	 * for example, an empty number with a bad phone shows only the number message. Login is
	 * checked last, so a logged-out user with complete input sees the login prompt instead.
	 */
	private boolean validateOrder(OilPrepayOrder order) {
		String errorMsg = null;
		if (StringUtils.isEmpty(order.cardNum)) {
			errorMsg = "请填写加油卡号";
		} else if (!StringUtils.isMobileNumber(order.userPhone)) {
			errorMsg = "请填写正确的手机号";
		} else if (order.card == null) {
			errorMsg = "请选择充值金额";
		}

		if (errorMsg != null) {
			ToastUtils.makeToast(activity, errorMsg).show();
			return false;
		}

		if (!AccountManager.getInstance().isLoggedIn()) {
			showLoginPrompt();
			return false;
		}

		return true;
	}

	/**
	 * Both forms bind the same EditText and ImageView fields; preferences are read once here, so
	 * an existing form does not pick up a later change to the configuration's last card id.
	 */
	private BrandForm createBrandForm(String brand) {
		BrandForm form = new BrandForm();
		form.brand = brand;
		form.bindCardNumberView(cardNumberInput);
		form.bindPhoneView(phoneInput);
		form.setIconView(brandIcon);
		form.loadPreferences(activity);
		return form;
	}

	/**
	 * Returns null until a configuration has loaded; any index other than 0 reads
	 * getZhongshiyouCard.
	 */
	private OilPrepayBrand getCurrentBrand() {
		if (cardConfig == null) { return null; }
		if (selectedBrand == 0) {
			return cardConfig.getZhonghuaCard();
		} else {
			return cardConfig.getZhongshiyouCard();
		}
	}

	/**
	 * Assumes cardConfig is non-null; the only caller checks this first. The current selection is
	 * kept while its brand is available; otherwise zhonghua is preferred, then index 1.
	 */
	private void applyCardConfig() {
		// When both brands are available, the divider shows with a combined title; with one brand
		// the divider hides and that brand's title is used; with neither, the previous title
		// stays.
		if (cardConfig.isZhonghuaAvailable() && cardConfig.isZhongshiyouAvailable()) {
			bothAvailableDivider.setVisibility(View.VISIBLE);
			setTitleText("加油卡直充");
		} else {
			bothAvailableDivider.setVisibility(View.GONE);
			if (cardConfig.isZhonghuaAvailable()) {
				setTitleText("中石化油卡直充");
			} else if (cardConfig.isZhongshiyouAvailable()) {
				setTitleText("中石油油卡直充");
			}
		}

		// Worked cases: both brands available with index 1 keeps 1; only zhonghua available with
		// index 1 becomes 0; zhonghua unavailable gives 1 even when zhongshiyou is unavailable
		// too.
		if (cardConfig.isZhonghuaAvailable() && (selectedBrand == 0 || !cardConfig.isZhongshiyouAvailable())) { selectedBrand = 0;} else { selectedBrand = 1; }
		refreshBrandView();

		// Scrolling is enabled again on each apply because an earlier configuration with a single
		// banner may have turned it off.
		bannerPager.setScrollingEnable(true);
		List<OilPrepayCardBanner> banners = new ArrayList<>();
		if (cardConfig != null) {banners.addAll(cardConfig.getBanners());}

		// With no banners the whole carousel is hidden and the adapter is left untouched.
		if (banners.isEmpty()) {
			bannerContainer.setVisibility(View.GONE);
		} else {
			bannerAdapter.setBanners(banners);
			bannerPager.setAdapter(bannerAdapter);
			bannerPager.setCurrentItem(0);
			bannerContainer.setVisibility(View.VISIBLE);

			if (banners.size() <= 1) {
				bannerPager.setScrollingEnable(false);
			}

			//Scroll to next page after view pager is initialized.
			handler.removeCallbacks(autoScrollRunnable);
			// The removal just before this keeps a single chain of posts; without it, each load
			// would add another chain and the pager would advance once per chain every 3000 ms.
			handler.postDelayed(autoScrollRunnable, autoScrollDelay);
		}
	}

	/**
	 * Called on start, on pull-to-refresh, from the retry buttons, on return from login and on
	 * city changes; it always cancels the previous config task first.
	 */
	private void loadCardConfig() {
		// The first call shows no refresh spinner because the loading frame covers the page; later
		// calls show the spinner until a callback finishes it.
		refreshLayout.setRefreshing(!firstLoad);
		TaskUtils.cancelTask(configTask);
		// The configuration is per selected city, so a CityEvent triggers a new load through
		// onSelectedCityChanged.
		int cityId = LocationManager2.getInstance().getSelectedCity().getId();
		configTask = new OilPrepayCardConfigTask(activity, cityId);
		configTask.setCacheFlags(true, true);
		configTask.setShowProgressDialog(false);

		if (firstLoad) {
			loadingLayout.showLoading();
		}

		configTask.setCallback(new BaseTask.TaskListener() {

			@Override public void onSuccess(BaseTask task, Object result) {
				// The task can finish after the fragment has left its activity; both callbacks
				// then return without touching views.
				if (getActivity() == null) { return; }
				refreshLayout.finishRefresh(true);
				loadingLayout.hideLoading();
				loadingLayout.setVisibility(View.GONE);

				cardConfig = (OilPrepayCardConfig) configTask.getResult();
				// A null result hides the loading frame but keeps the previous screen state and
				// leaves the help menu as it was.
				if (cardConfig != null) {
					applyCardConfig();
					helpView.setVisibility(View.VISIBLE);
				}
			}

			@Override public void onFail(BaseTask task, Object result) {
				if (getActivity() == null) { return; }
				refreshLayout.finishRefresh(true);
				loadingLayout.hideLoading();
				loadingLayout.setVisibility(View.GONE);
				// A ViewStub inflates on its first VISIBLE; its inflate listener stores emptyView,
				// so later failures show that view directly.
				if (emptyView == null) {
					emptyStub.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		});
		configTask.execute();

		// Runs right after execute, so an empty view left from an earlier failure is hidden while
		// the new request runs.
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
		firstLoad = false;
	}

	/**
	 * Picks the form by brand index and returns without a message if that form does not exist yet.
	 * It then checks the agreement box, the order fields and login, and runs a fresh card lookup;
	 * only when that lookup succeeds are the number and phone saved and the order page opened.
	 */
	private void submitOrder() {
		OilPrepayOrder order;
		if (selectedBrand == 0 && sinopecForm != null) {
			order = sinopecForm.buildOrder();
		} else if (selectedBrand == 1 && petroChinaForm != null) {
			order = petroChinaForm.buildOrder();
		} else {
			return;
		}

		if (!agreementCheck.isChecked()) {
			ToastUtils.makeToast(activity, "请先阅读《示例账户充值协议》哦~").show();
			return;
		}

		if (validateOrder(order)) {
			final OilPrepayOrder pendingOrder = order;
			// This listener is added on top of the lookup's own callback, so the form's icon state
			// updates as usual whatever happens here.
			queryAccountInfo(new BaseTask.TaskListener() {
				@Override
				public void onSuccess(BaseTask task, Object result) {
					if (selectedBrand == 0) {
						sinopecForm.savePreferences(activity);
					} else {
						petroChinaForm.savePreferences(activity);
					}
					goToOrderPage(pendingOrder);
				}

				@Override
				public void onFail(BaseTask task, Object result) {
					// Any other failure code does nothing here beyond the icon state that
					// queryAccountInfo sets.
					if (result instanceof Integer && (Integer) result == 1211) {
						showNoBrandDialog();
					}
				}
			});
		}
	}

	private void setTitleText(String title) {
		titleText.setText(title);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The handler must exist before loadCardConfig, since a successful load posts the banner
		// auto-scroll to it.
		handler = new Handler();
		loadCardConfig();
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_LOGIN_FOR_CHECK_LOGIN) {
			if (resultCode == Activity.RESULT_OK) {
				loadCardConfig();
			}
		} else if (requestCode == REQUEST_CODE_LOGIN_FOR_OPEN_ORDER) {
			loadCardConfig();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// Paired with the unregister in onDetach; onSelectedCityChanged receives events only
		// between the two.
		EventBus.getDefault().register(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_recharge_card;
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Assigned again because onDestroyView sets it to null, and a recreated view goes through
		// initViews without another onAttach.
		activity = getActivity();
		loadingLayout = findView(R.id.layout_loading);
		refreshLayout = findView(R.id.pull_refresh_layout);
		// The spinner is stopped by the config task callbacks through finishRefresh.
		refreshLayout.setPullRefreshListener(new PullRefreshLayout.PullRefreshListener() {
			@Override public boolean onRefresh() {
				loadCardConfig();
				return true;
			}
		});

		submitButton = findView(R.id.submit);
		submitButton.setOnClickListener(this);

		agreementCheck = findView(R.id.agreement_check);
		// The submit button's selected state mirrors the box, so its look shows whether the
		// agreement is accepted; submitOrder still checks the box itself.
		agreementCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					submitButton.setSelected(true);
				} else {
					submitButton.setSelected(false);
				}
			}
		});

		brandIcon = findView(R.id.brand_icon);
		shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_shake);

		cardNumberInput = findView(R.id.card_number);
		// Leaving the field starts a lookup for whatever was typed, even if it is shorter than the
		// brand's length; entering the field sets the text back to black after an invalid result
		// coloured it.
		cardNumberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					queryAccountInfo(null);
				} else {
					cardNumberInput.setTextColor(Color.BLACK);
				}
			}
		});

		phoneInput = findView(R.id.phone);
		CompactGridView cardSelectGrid = findView(R.id.card_select_grid);
		summaryText = findView(R.id.payment_summary_text);

		// Adapters outlive view recreation, so the loaded cards and banners stay and are only
		// attached to the new grid and pager.
		if (cardAdapter == null) {
			cardAdapter = new CardAdapter();
		}
		cardSelectGrid.setAdapter(cardAdapter);

		// Prefills the account's phone; refreshBrandView later overwrites it with the form's
		// stored phone, even an empty one.
		User user = AccountManager.getInstance().getUser();
		if (StringUtils.isNotEmpty(user.getUser_phone())) {
			phoneInput.setText(user.getUser_phone());
		}

		helpView = findView(R.id.menu_help);
		helpView.setOnClickListener(this);

		// The empty view is created only on the first failed load, so emptyView stays null until
		// then and its users check for that.
		emptyStub = findView(R.id.empty_stub);
		emptyStub.setOnInflateListener(new ViewStub.OnInflateListener() {
			@Override public void onInflate(ViewStub stub, View inflated) {
				emptyView = inflated;
				emptyView.setOnClickListener(RechargeCardFragment.this);
			}
		});

		titleText = findView(R.id.title);
		bothAvailableDivider = findView(R.id.both_available_divider);
		findView(R.id.agreement_text).setOnClickListener(this);
		zhonghuaPanel = findView(R.id.zhonghua_panel);
		zhongshiyouPanel = findView(R.id.zhongshiyou_panel);
		findView(R.id.zhonghua_choose_btn).setOnClickListener(this);
		findView(R.id.zhongshiyou_choose_btn).setOnClickListener(this);

		bannerContainer = findView(R.id.layout_banner);
		pageIndicator = findView(R.id.banner_indicator);
		if (bannerAdapter == null) {
			bannerAdapter = new BannerAdapter();
		}

		bannerPager = findView(R.id.banner_view_pager);

		bannerPager.setScrollDuration(600);
		bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override public void onPageSelected(int position) {
				pageIndicator.setCurrentPage(position);
			}

			// Any drag or settle removes the pending advance, and a new one is posted only at
			// idle, so auto-scroll pauses while the user swipes and resumes 3000 ms after the
			// pager settles; carousels with one page skip this.
			@Override public void onPageScrollStateChanged(int state) {
				if (bannerAdapter == null || bannerAdapter.getCount() <= 1) { return; }
				handler.removeCallbacks(autoScrollRunnable);
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					handler.postDelayed(autoScrollRunnable, autoScrollDelay);
				}
			}
		});
	}

	/**
	 * Holds one brand's typed card number, phone, selected amount and lookup state while another
	 * brand is shown; the views it binds are the fragment's shared ones, so only the form in
	 * shownForm should write to them.
	 */
	class BrandForm {
		public String brand;
		public String cardNumber, phone;
		public int cardNumberLength;
		public OilPrepayCard card;
		/**
		 * Starts at -1, which refreshViews shows as a hidden icon; a form left in state 0 also
		 * comes back with the icon hidden.
		 */
		public int state = -1;
		private EditText cardNumberView, phoneView;
		private ImageView iconView;

		public void setIconView(ImageView iconView) {
			this.iconView = iconView;
		}

		public void bindCardNumberView(EditText editText) {
			cardNumberView = editText;
			cardNumberView.addTextChangedListener(new TextWatcher() {
				@Override public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {

				}

				@Override public void onTextChanged(CharSequence s, int start, int before,
						int count) {

				}

				// Reaching exactly cardNumberLength starts a lookup when this form belongs to the
				// selected brand. Any other length resets the
				// colour that an invalid result set. The watcher checks this form's own length,
				// and every form that binds the shared field adds one.
				@Override public void afterTextChanged(Editable s) {
					// Empty text only makes the icon invisible; the form's state keeps its old
					// value until the next lookup.
					if (s.length() == 0 && iconView != null) {
						iconView.setVisibility(View.INVISIBLE);
					}
					// Example: with index 0 selected, typing the 19th digit starts a lookup
					// through the sinopec form's watcher, while the petro_china form's watcher on
					// the same field takes the else branch and only sets the colour.
					if (s.length() == cardNumberLength
							&& (selectedBrand == 0 ? sinopecForm : petroChinaForm) == BrandForm.this) {
						getFragment().queryAccountInfo(null);
					} else {
						cardNumberView.setTextColor(Color.BLACK);
					}
				}
			});
		}

		public void bindPhoneView(EditText editText) {
			phoneView = editText;
		}

		final RechargeCardFragment getFragment() {
			return RechargeCardFragment.this;
		}

		/**
		 * The card number is stored per brand under "pre_oil_card_number" followed by the brand,
		 * for example "pre_oil_card_numbersinopec"; the phone key is shared, so saving from either
		 * brand replaces the phone for both.
		 */
		public void savePreferences(Context context) {
			PreferenceUtils.getInstance(context)
					.putString("pre_oil_card_number" + brand, cardNumber);
			PreferenceUtils.getInstance(context)
					.putString("pre_phone", phone);
		}

		/**
		 * When the configuration has a last card id, that id wins over the stored number, and it
		 * is used for both brands alike.
		 */
		public void loadPreferences(Context context) {
			OilPrepayCardConfig config = RechargeCardFragment.this.cardConfig;
			cardNumber = config != null && !StringUtils.isEmpty(config.getLast_card_id()) ? config.getLast_card_id() : PreferenceUtils.getInstance(context)
					.getString("pre_oil_card_number" + brand);
			phone = PreferenceUtils.getInstance(context).getString("pre_phone");
		}

		/**
		 * Writes this form's values into the shared fields; setting the card text fires every
		 * bound text watcher, so a restored number of full length starts a lookup at once.
		 */
		public void refreshViews() {
			if (cardNumberView != null) {
				// Replaces the previous brand's filter, so the maximum length follows the shown
				// brand, for example 16 after switching to petro_china.
				cardNumberInput.setFilters(
						new InputFilter[]{new InputFilter.LengthFilter(cardNumberLength)});
				cardNumberInput.setHint("请输入" + cardNumberLength + "位的加油卡号");
				if (StringUtils.isNotEmpty(cardNumber)) {
					cardNumberView.setText(cardNumber);
				} else {
					cardNumberView.setText("");
				}
			}

			if (phoneView != null) {
				if (StringUtils.isNotEmpty(phone)) {
					phoneView.setText(phone);
				} else {
					phoneView.setText("");
				}
			}

			if (iconView != null) {
				if (state == 1) {
					iconView.setImageResource(R.drawable.oil_icon_hook);
					iconView.setVisibility(View.VISIBLE);
				} else if (state == 2) {
					iconView.setImageResource(R.drawable.ic_wrong);
					iconView.setVisibility(View.VISIBLE);
				} else {
					iconView.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Syncs from the fields first so the order holds what is typed now; the brand code is 0
		 * for "sinopec" and 1 for anything else. The card is null when no amount is selected,
		 * which validateOrder reports.
		 */
		public OilPrepayOrder buildOrder() {
			syncFromViews();
			OilPrepayOrder order = new OilPrepayOrder();
			order.card = card;
			order.cardNum = cardNumber;
			order.userPhone = phone;
			order.brand = "sinopec".equals(brand) ? 0 : 1;
			return order;
		}

		/**
		 * Also copies the adapter's current selection, so switching brands records the amount
		 * chosen under the brand being left.
		 */
		public void syncFromViews() {
			if (cardNumberView != null) {
				cardNumber = cardNumberView.getText().toString();
			}
			if (phoneView != null) {
				phone = phoneView.getText().toString();
			}

			card = cardAdapter.getSelectedCard();
		}

		// 0 = querying, 1 = valid card, 2 = invalid card, anything else hides the icon
		public void setState(int state) {
			this.state = state;
			if (cardNumberView != null) {
				if (state == 2) {
					cardNumberView.setTextColor(getResources().getColor(R.color.tc17));
				} else {
					cardNumberView.setTextColor(getResources().getColor(R.color.tc5));
				}
			}
			if (iconView != null) {
				if (state == 0) {
					iconView.setImageResource(R.drawable.oil_icon_searching);
					iconView.setVisibility(View.VISIBLE);
					iconView.startAnimation(shakeAnimation);
				} else if (state == 1) {
					iconView.clearAnimation();
					iconView.setImageResource(R.drawable.oil_icon_hook);
					iconView.setVisibility(View.VISIBLE);
				} else if (state == 2) {
					iconView.clearAnimation();
					iconView.setImageResource(R.drawable.ic_wrong);
					iconView.setVisibility(View.VISIBLE);
				} else {
					iconView.clearAnimation();
					iconView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Checks the number now in the shared field against the selected brand. It returns without a
	 * lookup when the activity is gone or finishing, the index is not 0 or 1, the field is empty,
	 * or that brand's form does not exist yet. Any earlier lookup is cancelled first, so only the
	 * latest result sets the icon.
	 */
	public void queryAccountInfo(BaseTask.TaskListener callback) {
		if (activity == null || activity.isFinishing()) { return; }

		BrandForm cb;
		if (selectedBrand == 0) {
			cb = sinopecForm;
		} else if (selectedBrand == 1) {
			cb = petroChinaForm;
		} else {
			return;
		}

		String number = cardNumberInput.getText().toString();
		if (StringUtils.isEmpty(number)) { return; } else if (cb == null) { return; }

		TaskUtils.cancelTask(accountInfoTask);
		// Captured when the lookup starts, so the result updates the form the lookup was started
		// for.
		final BrandForm form = cb;
		accountInfoTask = new OilCardTask(activity, form.brand, number);
		accountInfoTask.setCallback(new BaseTask.TaskListener() {
			@Override
			public void onSuccess(BaseTask task, Object result) {
				OilPrepayCardAccountInfo info = (OilPrepayCardAccountInfo) accountInfoTask.getResult();
				if (info != null) {
					// A successful lookup replaces the grid with the account's amounts, which
					// clears the selected amount; a null list keeps the current grid.
					cardAdapter.setCards(info.getOil_prepay_cards());
					if (StringUtils.isNotEmpty(info.getMessage())) {
						ToastUtils.makeToast(activity, info.getMessage()).show();
					}
				}
				form.setState(1);
			}

			@Override
			public void onFail(BaseTask task, Object result) {
				// Codes 1000 and 1084 mark the number as invalid; any other code hides the icon
				// and restores the normal colour.
				int code = (int) result;
				if (code == 1000 || code == 1084) {
					form.setState(2);
				} else {
					form.setState(-1);
				}
			}
		});
		if (callback != null) {
			accountInfoTask.addTaskListener(callback);
		}
		// The searching state is set before execute, so the icon animates while the request runs.
		cb.setState(0);
		accountInfoTask.execute();
	}

	@Override
	public void onClick(View v) {
		// View ids not listed here fall through to BaseFragment's onClick.
		switch (v.getId()) {
			case R.id.retry:
				loadCardConfig();
				break;
			case R.id.zhonghua_choose_btn:
				// Choosing the brand already selected does nothing; a change toggles the panels
				// and runs refreshBrandView again, which first saves the fields of the form being
				// left.
				if (selectedBrand != 0) {
					selectedBrand = 0;
					zhonghuaPanel.setVisibility(View.VISIBLE);
					zhongshiyouPanel.setVisibility(View.GONE);
					refreshBrandView();
				}
				break;
			case R.id.zhongshiyou_choose_btn:
				if (selectedBrand != 1) {
					selectedBrand = 1;
					zhonghuaPanel.setVisibility(View.GONE);
					zhongshiyouPanel.setVisibility(View.VISIBLE);
					refreshBrandView();
				}
				break;
			case R.id.submit:
				submitOrder();
				break;
			case R.id.menu_help:
				// Help does nothing before a configuration loads; the page opened depends on which
				// brands are available, and the last one is used whenever zhonghua is unavailable.
				if (cardConfig != null) {
					String url;
					if (cardConfig.isZhongshiyouAvailable() && cardConfig
							.isZhonghuaAvailable()) {
						url = "http://short.example/K9";
					} else if (cardConfig.isZhonghuaAvailable()) {
						url = "http://short.example/K8";
					} else {
						url = "http://short.example/K7";
					}
					RedirectUtils.openUrl(activity, url, "帮助", 1);
				}
				break;
			case R.id.retry_btn:
				loadCardConfig();
				break;
			case R.id.agreement_text:
				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra("extra_title", "服务使用协议");
				intent.putExtra("extra_url", "http://link.example/CB");
				startActivity(intent);
				// Opening the agreement page ticks the box, which also sets the submit button's
				// selected state.
				agreementCheck.setChecked(true);
				break;
			default:
				super.onClick(v);
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The account lookup is cancelled only here, when the fragment itself is destroyed, while
		// the config task and auto-scroll stop with the view.
		TaskUtils.cancelTask(accountInfoTask);
	}

	@Override
	public void onDestroyView() {
		// Stops the auto-scroll chain and the config load, and sets activity to null so that late
		// lookups and city events are ignored.
		handler.removeCallbacks(autoScrollRunnable);
		TaskUtils.cancelTask(configTask);
		activity = null;
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onSelectedCityChanged(CityEvent event) {
		if (activity == null) { return; }
		loadCardConfig();
	}

	/**
	 * Shows the amounts for the current brand or account and owns the selected amount;
	 * selectedPosition -1 means none is selected, and getSelectedCard returns null then.
	 */
	private class CardAdapter extends BaseAdapter {

		public final List<OilPrepayCard> cards = new ArrayList<>();
		private int selectedPosition = -1;

		private void notifyDataChanged() {
			notifyDataSetChanged();
		}

		/**
		 * Also writes the price to the submit button, so the button text follows the latest
		 * selection.
		 */
		private void selectPosition(int pos) {
			this.selectedPosition = pos;
			submitButton.setText(
					"待支付￥" + MartinStringUtils.formatDecimal(getItem(pos).getWeiche_price(), 2) + "元");
		}

		@Override
		public int getCount() {
			return cards.size();
		}

		@Override
		public OilPrepayCard getItem(int position) {
			// Out-of-range positions, including -1, give null instead of throwing.
			if (position < 0 || position >= getCount()) { return null; }
			return cards.get(position);
		}

		public OilPrepayCard getSelectedCard() {
			return getItem(selectedPosition);
		}

		/**
		 * A null list is ignored and keeps the current cards; otherwise the selection is reset so
		 * that getView picks a new default.
		 */
		public void setCards(List<OilPrepayCard> cards) {
			if (cards == null) { return; }
			this.cards.clear();
			selectedPosition = -1;
			this.cards.addAll(cards);
			notifyDataSetChanged();
		}

		@Override public long getItemId(int position) {
			return position;
		}

		@Override public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(activity, R.layout.view_grid_item_oil_pay_card, null);
			}

			OilPrepayCard card = getItem(position);
			if (card == null) { return convertView; }

			TextView cardText = convertView.findViewById(R.id.card_text);
			TextView descText = convertView.findViewById(R.id.desc_text);
			cardText.setText(card.getName() + "元");

			final String desc = card.getTip();
			final int count = card.getCount();
			if (!StringUtils.isNotEmpty(desc) || count == 0) {
				descText.setVisibility(View.INVISIBLE);
			} else {
				descText.setVisibility(View.VISIBLE);
				descText.setText(desc);
			}

			View stockoutSign = convertView.findViewById(R.id.stockout_sign);
			stockoutSign.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
			boolean validCard = false;
			// Valid means in stock and now, in seconds, within start and end inclusive; for
			// example, now 1000 with start 900 and end 1000 is valid, and now 1001 is not.
			int now = (int) (System.currentTimeMillis() / 1000L);
			validCard = count != 0 && now >= card.getStart_time() && now <= card.getEnd_time();
			cardText.setEnabled(validCard);
			// While nothing is selected, the first valid card that getView draws becomes selected
			// and sets the button price.
			if (validCard && selectedPosition == -1) {
				selectPosition(position);
			}
			boolean selected = selectedPosition == position;
			int bgRes;
			int cardTextColor;
			if (selected) {
				bgRes = R.drawable.bg_btn_blue_circle;
				cardTextColor = Color.WHITE;
			} else if (validCard) {
				bgRes = R.drawable.bg_oil_card;
				cardTextColor = 0xFF00CB7C;
			} else {
				bgRes = R.drawable.bg_oil_card_disabled;
				cardTextColor = 0xFF4C4C4C;
			}
			cardText.setBackgroundResource(bgRes);
			cardText.setTextColor(cardTextColor);
			cardText.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// Out-of-stock cards ignore taps, but a stocked card outside its time window
					// can still be selected by tapping; the redraw then recolours the old and new
					// selection.
					if (count == 0) { return; }
					selectPosition(position);
					notifyDataChanged();
				}
			});

			return convertView;
		}
	}

	/**
	 * Holds the banner list for both normal and loop pages; the loop pager's destroy callback just
	 * removes the view through destroyItem.
	 */
	private abstract class BaseBannerAdapter2 extends PagerAdapter
	implements LoopPagerAdapter2.ItemDestroyCallback {

		protected List<OilPrepayCardBanner> banners = new ArrayList<>();

		@Override public void destroyLoopItem(ViewGroup container, int realPage, boolean isCorner,
				Object object) {
			destroyItem(container, realPage, object);
		}

		public void setBanners(List<OilPrepayCardBanner> banners) {
			if (banners == null) { return; }
			this.banners.clear();
			// Keeps at most maxBanners, so 14 banners from the server give 10 pages, and sets the
			// indicator's page count to match.
			for (int i = 0; i < banners.size(); i++) {
				if (i < maxBanners) {
					this.banners.add(banners.get(i));
				} else {
					break;
				}
			}

			pageIndicator.setPageCount(this.banners.size());
			notifyDataSetChanged();
		}
	}

	private class BannerAdapter extends BaseBannerAdapter2 {

		/**
		 * A null banner leaves the view's image and click listener as they were; the image shows
		 * the default banner drawable while loading and on error.
		 */
		private void bindBanner(View container, OilPrepayCardBanner banner) {
			if (container == null || banner == null) { return; }
			View view = container.findViewById(R.id.image);
			if (view instanceof ImageView) {
				ImageView image = (ImageView) view;
				ImageLoader.loadUrlInFragment(RechargeCardFragment.this, banner.getImage_url())
						.error(R.drawable.bg_banner_default)
						.placeholder(R.drawable.bg_banner_default)
						.centerCrop()
						.into(image);
			}
			container.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					openBanner(v, banner);
				}
			});
		}

		/**
		 * Banners without a URL ignore taps. A share URL adds share content and enables sharing in
		 * the web page, and the share image is prefetched before the page opens.
		 */
		private void openBanner(View source, OilPrepayCardBanner banner) {
			if (banner == null) { return; }
			if (StringUtils.isEmpty(banner.getUrl())) { return; }

			Intent intent = new Intent(activity, WebViewActivity.class);
			intent.putExtra("extra_url", banner.getUrl());
			intent.putExtra("extra_title", banner.getShare_title());

			String shareUrl = banner.getShare_url();
			if (!StringUtils.isEmpty(shareUrl)) {
				ShareEntity share = new ShareContent();
				ShareUtils.prefetchShareImage(getActivity(), banner.getShare_image_url());
				share.setType(ShareEntity.Type.WEBVIEW).setUrl(shareUrl)
						.setSummary(banner.getShare_content())
						.setTitle(banner.getShare_title())
						.setShareImageUrl(banner.getShare_image_url());
				intent.putExtra("extra_share_content", share);
				intent.putExtra("extra_share_enabled", true);
			}
			startActivity(intent);
		}

		/**
		 * Pages are the views themselves, since both instantiate methods return the view.
		 */
		@Override public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		@Override
		public Object instantiateLoopItem(ViewGroup container, int realPage, boolean isCorner) {
			// The side pages before the first and after the last banner keep one view each.
			int index = isCorner ? 0 : 1;
			View view = bannerViewsAlt[index];

			OilPrepayCardBanner banner = null;
			// A realPage past the end of the list gives a null banner, so the reused view keeps
			// its earlier binding.
			if (realPage < banners.size()) {banner = banners.get(realPage);}

			if (view == null) {
				bannerViewsAlt[index] = LayoutInflater.from(activity)
						.inflate(R.layout.vpi_banner, null);
				view = bannerViewsAlt[index];
			}

			bindBanner(view, banner);
			container.addView(view);

			return view;
		}

		/**
		 * Only detaches the view; it stays cached in bannerViews or bannerViewsAlt and is added
		 * again when the page is recreated.
		 */
		@Override public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			container.removeView(view);
		}

		/**
		 * Never below 1, so an empty list still yields one page with no banner bound.
		 */
		@Override public int getCount() {
			int count = this.banners.size();
			if (count <= 0) {
				count = 1;
			}
			return count;
		}

		@Override public Object instantiateItem(ViewGroup container, int position) {
			// Out-of-range positions fall back to page 0's cached view.
			if (position < 0 || position > getCount()) {
				position = 0;
			}

			View view = bannerViews[position];
			OilPrepayCardBanner banner = null;
			if (position < banners.size()) {banner = banners.get(position);}

			// Inflated once per position and reused, so every later instantiate binds the same
			// view again.
			if (view == null) {
				bannerViews[position] = LayoutInflater.from(activity)
						.inflate(R.layout.vpi_banner, null);
				view = bannerViews[position];
			}

			bindBanner(view, banner);
			container.addView(view);
			return view;
		}
	}

	/**
	 * Advances one page and posts itself again after 3000 ms; with one page or fewer it returns
	 * without posting, which ends the chain.
	 */
	private Runnable autoScrollRunnable = new Runnable() {
		@Override public void run() {
			if (bannerAdapter.getCount() <= 1) { return; }
			bannerPager.scrollToNext();
			handler.postDelayed(autoScrollRunnable, autoScrollDelay);
		}
	};
}
