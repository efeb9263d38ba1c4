/*
 * Builds the lowest-price inquiry screen: a ListView whose header holds the car details, contact
 * form, SMS and captcha inputs and a sort bar, with dealer rows from a DealerListAdapter.
 * onViewInflated finds the list first, then inflates the header into it, installs the scroll
 * listener that toggles the sticky bar, and adds the two sort tabs. Callers supply city, series,
 * model and a QueryPriceModel. bindQueryPrice gives the adapter two dealer groups, one in server
 * order and one sorted, and the sort tabs switch between them. buildQueryParams later gathers the
 * form into the shared queryParams object.
 */
package cn.briletia.newcar.mvp.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.location.city.model.WeicheCity;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.ServerUrls;
import cn.briletia.martin.widget.TimeCountTextView;
import cn.briletia.martin.widget.simpletablayout.LinearScrollTabLayout;
import cn.briletia.martin.widget.simpletablayout.OnTabSelectedListener;
import cn.briletia.martin.widget.simpletablayout.TabItem;
import cn.briletia.newcar.model.CarModel;
import cn.briletia.newcar.model.Dealer;
import cn.briletia.newcar.model.QueryPriceHeaderModel;
import cn.briletia.newcar.model.QueryPriceModel;
import cn.briletia.newcar.model.param.QueryVehiclePriceParams;
import cn.briletia.newcar.mvp.presenter.NewCarQueryPriceActivity;
import cn.briletia.newcar.widget.CarYearTab;

import app.newcar.adapter.DealerListAdapter;
import app.newcar.adapter.NewsTypeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QueryPriceView2 extends BaseFrameView implements OnTabSelectedListener {

  private View errorView;
  private ListView listView;
  private View sortBar;
  private View stickyBar;
  private ImageView carImage;
  private TextView csNameText;
  private TextView cmNameText;
  private TextView cityText;
  private TextView headerPriceText;
  /**
   * Window y of the container, cached on the first scroll that measures it; zero means not
   * measured yet.
   */
  private int headerTop;
  /**
   * Height of the price text, cached the same way; zero means not measured yet.
   */
  private int headerHeight;
  private EditText nameEdit;
  private EditText phoneEdit;
  private EditText smsCodeEdit;
  private TimeCountTextView smsCountdownView;
  private View smsPanel;
  private View agreementCheck;
  private TextView hintText;
  private RecyclerView dealerList;
  private View priceInfoContainer;
  private View countdownHint;
  private View captchaContainer;
  private EditText captchaEdit;
  private ImageView captchaImage;
  private ImageView clearPhoneButton;
  private LinearScrollTabLayout sortTabLayout;

  /**
   * Set only through setCity; buildQueryParams needs it to be non-null.
   */
  private WeicheCity city;
  /**
   * One object filled step by step by setSeriesId, setCarModel, bindCarInfo and buildQueryParams;
   * buildQueryParams returns this same instance.
   */
  private QueryVehiclePriceParams queryParams = new QueryVehiclePriceParams();
  private DealerListAdapter dealerAdapter = new DealerListAdapter(context);


  public QueryPriceView2(Context context) {
    super(context);
  }

  private void initHeaderView() {
    // Inflated with no parent and then added as the list header, so every header widget below is
    // reached through this view.
    View header = LayoutInflater.from(context).inflate(R.layout.query_price_header_2, null, false);

    csNameText = header.findViewById(R.id.text_cs_name);
    cmNameText = header.findViewById(R.id.text_cm_name);
    cityText = header.findViewById(R.id.text_city);
    headerPriceText = header.findViewById(R.id.text_price);
    nameEdit = header.findViewById(R.id.edit_name);
    phoneEdit = header.findViewById(R.id.edit_phone);
    carImage = header.findViewById(R.id.image_car);
    sortTabLayout = header.findViewById(R.id.tab_sort);
    sortBar = header.findViewById(R.id.ll_tab_sort);
    priceInfoContainer = header.findViewById(R.id.price_info_container);
    countdownHint = header.findViewById(R.id.text_hint_countdown);
    captchaContainer = header.findViewById(R.id.ll_captcha_container);
    captchaEdit = header.findViewById(R.id.edit_captcha);
    captchaImage = header.findViewById(R.id.iv_captcha);
    clearPhoneButton = header.findViewById(R.id.button_clear_phone);
    smsPanel = header.findViewById(R.id.sms_panel);
    smsCodeEdit = header.findViewById(R.id.edit_sms_code);
    smsCountdownView = header.findViewById(R.id.tv_send_sms);
    agreementCheck = header.findViewById(R.id.image_check);
    hintText = header.findViewById(R.id.text_hint);
    dealerList = header.findViewById(R.id.dealer_list_view);
    sortTabLayout.setDisplayWays(LinearScrollTabLayout.Mode.LEFT);
    // Needs listView to be set already, so onViewInflated must find the list before calling this
    // method.
    listView.addHeaderView(header);

    // Uses the stored time of the last verification-code request to show or hide the SMS panel;
    // the SMS views above must already be bound.
    updateVerifyCodeVisibility(PreferenceUtils.getLong(NewCarQueryPriceActivity.QUERY_PRICE_VERIFY_CODE_MSEC_KEY));
    header.findViewById(R.id.privacy_link)
        .setOnClickListener(v -> onPrivacyClick(v));
  }

  private void bindScrollListener() {
    // 价格栏滚出顶部后显示吸顶栏
    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int[] location = new int[2];
        headerPriceText.getLocationInWindow(location);
        // The container's window y is read once and cached; a zero reading is retried on the next
        // scroll.
        if(headerTop == 0) {
          int[] innerLocation = new int[2];
          getContainer().getLocationInWindow(innerLocation);
          headerTop = innerLocation[1];
        }

        if(headerHeight == 0) {
          headerHeight = headerPriceText.getHeight();
        }

        // True once the bottom of the price text is at or above the container top. With headerTop
        // 200, height 40 and the text at y 150: 150 - 200 + 40 = -10, so the sticky bar shows.
        if(location[1] - headerTop + headerHeight <= 0) {
          stickyBar.setVisibility(View.VISIBLE);
        } else {
          stickyBar.setVisibility(View.GONE);
        }
      }
    });
  }

  @NonNull
  private List<List<Dealer>> buildDealerGroups(QueryPriceModel model) {
    List<List<Dealer>> list = new ArrayList<>();
    List<Dealer> dealers = model.getDealers();
    List<Dealer> dealersClone = new ArrayList<>(model.getDealers());
    Collections.sort(dealersClone);
    list.add(dealers);
    list.add(dealersClone);
    return list;
  }

  /**
   * Tab order matters: 默认 is position 0 and 离我最近 is position 1, matching the group order from
   * buildDealerGroups.
   */
  private void initSortTabs() {
    sortTabLayout.removeAllTabs();
    CarYearTab defaultTab = new CarYearTab(context);
    defaultTab.setTitle("默认");
    defaultTab.addListener(this);

    CarYearTab nearestTab = new CarYearTab(context);
    nearestTab.setDividerVisibility(View.VISIBLE);
    nearestTab.setTitle("离我最近");
    nearestTab.addListener(this);

    sortTabLayout.addTab(defaultTab);
    sortTabLayout.addTab(nearestTab);
  }

  /**
   * Opens the privacy page through RedirectUtils.
   */
  private void onPrivacyClick(View v) {
    RedirectUtils.openUrl(context, "http://assistant.example/autobot/ask/Privacy?c=2&t=1");
  }


  /**
   * The agreement state lives in the view's selected flag. toggleAgreement flips it and
   * bindQueryPrice sets it from the model.
   */
  public boolean isAgreementChecked() {
    return agreementCheck.isSelected();
  }

  public String getPhone() {
    return phoneEdit.getText().toString();
  }

  public EditText getPhoneEdit() {
    return phoneEdit;
  }

  /**
   * Copies the form input and selected dealer ids into queryParams and returns that object.
   * setCity must have been called first, and csid and cmid come from earlier setters.
   */
  public QueryVehiclePriceParams buildQueryParams() {
    String name = nameEdit.getText().toString();
    String phone = phoneEdit.getText().toString();
    String smsCode = smsCodeEdit.getText().toString();
    queryParams.setName(name);
    queryParams.setMobile(phone);
    queryParams.setCityid(String.valueOf(city.getId()));
    // Ids of the dealers chosen in the adapter, joined into one string by joinSet.
    queryParams.setDealers(MartinStringUtils.joinSet(dealerAdapter.getSelectedIds()));
    queryParams.setSmsCode(smsCode);
    return queryParams;
  }

  public String getName() {
    return nameEdit.getText().toString();
  }

  public View getCaptchaContainer() {
    return captchaContainer;
  }

  public EditText getCaptchaEdit() {
    return captchaEdit;
  }

  public void hideSortBar() {
    sortBar.setVisibility(View.GONE);
  }

  public void hideErrorView() {
    errorView.setVisibility(View.GONE);
  }

  /**
   * Fills only non-blank values. A blank phone falls back to the signed-in account's phone, and a
   * blank name leaves the field unchanged.
   */
  public void fillUserInfo(String name, String phone) {
    if(StringUtils.isNotBlank(name)) {
      nameEdit.setText(name);
    }

    if(StringUtils.isNotBlank(phone)) {
      phoneEdit.setText(phone);
    } else {
      String userPhone = AccountManager.getInstance().getUser().getUser_phone();
      if(StringUtils.isNotBlank(userPhone)) {
        phoneEdit.setText(userPhone);
      }
    }
  }

  /**
   * A null model leaves the screen unchanged. Otherwise it hides the sticky bar and shows the sort
   * bar only when there are dealers. It then re-attaches the dealer adapter, optionally binds the
   * car header, fills the horizontal news-type strip, and sets the agreement check from the model.
   */
  public void bindQueryPrice(QueryPriceModel model, boolean needBindCarInfo) {
    if(model == null) {
      return;
    }

    stickyBar.setVisibility(View.GONE);
    List<List<Dealer>> groups = buildDealerGroups(model);
    if(groups == null || groups.size() == 0 || groups.get(0).size() == 0) {
      hideSortBar();
    } else {
      showSortBar();
    }

    dealerAdapter.setDealerGroups(groups);
    listView.setAdapter(dealerAdapter);
    if(needBindCarInfo) {
      bindCarInfo(model.getCarInfo());
    }
    dealerList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
    dealerList.setAdapter(new NewsTypeAdapter(context, model.getNws_type()));
    model.getService_provider();
    agreementCheck.setSelected(model.isCheck_status());
  }

  /**
   * Loads nothing until showCaptcha has made the container visible. The image URL is the captcha
   * base URL with the given value appended.
   */
  public void loadCaptcha(String captcha) {
    if (captchaContainer.getVisibility() == View.VISIBLE) {
      ImageLoader.loadUrl(context, ServerUrls.getCaptchaUrl() + captcha)
          .placeholder(R.drawable.svg_newcar_default)
          .error(R.drawable.ic_vehicle_poster_default)
          .into(captchaImage);
    }
  }

  public void setSmsEnabled(boolean enabled) {
    smsCountdownView.setEnabled(enabled);
  }

  public void setCity(WeicheCity city) {
    if(city == null) {
      return;
    }

    this.city = city;
    cityText.setText(city.getName());
  }

  public void setSeriesId(String csid) {
    queryParams.setCsid(csid);
  }

  /**
   * A null model is ignored. The cmid set here and the one set by bindCarInfo overwrite each
   * other, so whichever runs last wins.
   */
  public void setCarModel(CarModel carModel) {
    if(carModel == null) {
      return;
    }

    queryParams.setCmid(carModel.getCmid());
    cmNameText.setText(carModel.getName());
  }

  /**
   * Order matters: listView and stickyBar must be found before the header and scroll listener use
   * them, and the header must exist before sort tabs are added to it.
   */
  @Override protected void onViewInflated() {
    setTitle("询最低价");
    errorView = findViewById2(R.id.rl_error);
    listView = (ListView) findViewById2(R.id.list_view);
    stickyBar = findViewById2(R.id.sticky_bar);
    initHeaderView();
    bindScrollListener();
    initSortTabs();
  }

  private void bindCarInfo(QueryPriceHeaderModel headerModel) {
    if(headerModel == null) {
      return;
    }

    csNameText.setText(headerModel.getCs_name());
    cmNameText.setText(headerModel.getCm_name());
    ImageLoader.loadUrl(context, headerModel.getThumb())
        .into(carImage);
    // Replaces any cmid set earlier by setCarModel.
    queryParams.setCmid(headerModel.getCmid());
  }

  private void selectSortTab(int position) {
    // The position picks the dealer group from buildDealerGroups; the flag is true only for the
    // second tab, 离我最近.
    dealerAdapter.selectGroup(position, position == 1);
  }

  @Override
  public int getLayoutId2() {
    return R.layout.vw_query_price_page_2;
  }


  public void showSortBar() {
    sortBar.setVisibility(View.VISIBLE);
  }

  /**
   * The error text and icon are looked up again on each call.
   */
  public void showNetworkError() {
    errorView.setVisibility(View.VISIBLE);
    TextView text = (TextView) findViewById2(R.id.error);
    ImageView icon = (ImageView) findViewById2(R.id.iv_error_icon);
    text.setText("网络不给力，请点击重试！");
    icon.setImageResource(R.drawable.ic_network_error);
  }

  /**
   * Shows the SMS panel and configures a 60000 ms (60 s) countdown, but does not start counting;
   * resetCountdown starts it.
   */
  public void showVerifyCodeCountdown() {
    smsPanel.setVisibility(View.VISIBLE);
    countdownHint.setVisibility(View.VISIBLE);
    smsCountdownView.setCountDownTip(context.getString(R.string.countdown_tip));
    smsCountdownView.setCountTotalTime(60000);
    smsCountdownView.setNormalTextColor(context.getResources().getColor(R.color.text_blue));
    smsCountdownView.setCountDownTextColor(context.getResources().getColor(R.color.grey_light));
  }

  public void showCaptcha() {
    captchaContainer.setVisibility(View.VISIBLE);
    priceInfoContainer.setVisibility(View.VISIBLE);
  }

  public void resetCountdown() {
    smsCountdownView.startCountDown();
  }

  public void toggleAgreement() {
    agreementCheck.setSelected(!agreementCheck.isSelected());
  }


  @Override
  public boolean onTabSelected(TabItem t) {
    selectSortTab(t.getPosition());
    return true;
  }

  private void updateVerifyCodeVisibility(long msec) {
    // 十分钟内获取过验证码则继续显示短信验证
    if (System.currentTimeMillis() - msec < 600000) {
      showVerifyCodeCountdown();
    } else {
      smsPanel.setVisibility(View.GONE);
    }
  }

  /**
   * The SMS panel's visibility is what tells callers whether an SMS code is expected with the
   * form.
   */
  public boolean isVerifyCodeVisible() {
    return smsPanel.getVisibility() == View.VISIBLE;
  }
}
