package cn.briletia.newcar.mvp.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.briletia.common.util.StringUtils;
import cn.briletia.location.city.model.WeicheCity;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.newcar.model.CarModel;
import cn.briletia.newcar.model.CarSeries;
import cn.briletia.newcar.model.QueryVehiclePriceResult;
import cn.briletia.newcar.model.VehicleStyleRecommend;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 询价成功页：询价结果、推荐车系（可勾选后一键询价）、车款与城市选择、手机号表单和底部按钮。
 */
public class PriceResultView extends BaseFrameView {
    private TextView resultText;
    private TextView phoneText;
    private TextView cityText;
    private TextView modelNameText;
    private TextView submitButton;
    private TextView successText;
    private SeriesView seriesView;
    private String inputText;

    public PriceResultView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_price_result;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        setTitle("询价结果");
        resultText = findViewById(R.id.tv_price_result);
        phoneText = findViewById(R.id.tv_result_phone);
        cityText = findViewById(R.id.city_selected_view);
        modelNameText = findViewById(R.id.tv_car_model_name);
        submitButton = findViewById(R.id.tv_result_submit_follow_btn);
        successText = findViewById(R.id.tv_result_success);
    }

    /**
     * 推荐车系列表；从询价页和快速询价进入时都显示，勾选的车系用来一键询价
     */
    public void createSeriesView(int fromPageCode) {
        seriesView = new SeriesView((ViewGroup) findViewById(R.id.ll_recommend_series));
    }

    public SeriesView getSeriesView() {
        return seriesView;
    }

    // 询价所用的手机号
    public void setInputText(String phone) {
        inputText = phone;
        if (StringUtils.isNotBlank(phone)) {
            phoneText.setText("经销商将致电 " + phone);
        }
    }

    public String getInputText() {
        return inputText;
    }

    public void setCity(WeicheCity city) {
        if (city != null && StringUtils.isNotBlank(city.getName())) {
            cityText.setText(city.getName());
        }
    }

    public void setModelName(CarModel model) {
        modelNameText.setText(model == null ? "" : model.getName());
    }

    public void showPriceResult(QueryVehiclePriceResult result, int fromPageCode) {
        if (result == null) {
            return;
        }
        if (StringUtils.isNotBlank(result.getResult())) {
            resultText.setText(result.getResult());
        }
        VehicleStyleRecommend recommend = result.getRecom();
        if (seriesView != null && recommend != null) {
            findViewById(R.id.tv_recommend_title).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_recommend_title)).setText(recommend.getTitle());
            seriesView.setSeries(recommend.getList());
        }
    }

    public void showSubmitSuccess() {
        submitButton.setVisibility(View.GONE);
        successText.setVisibility(View.VISIBLE);
    }

    /**
     * 推荐车系，每个车系一个勾选框，默认全部勾选
     */
    public static class SeriesView {
        private final ViewGroup container;
        private final Set<String> selectedIds = new LinkedHashSet<>();

        SeriesView(ViewGroup container) {
            this.container = container;
        }

        void setSeries(List<CarSeries> seriesList) {
            container.removeAllViews();
            selectedIds.clear();
            if (seriesList == null) {
                return;
            }
            for (final CarSeries series : seriesList) {
                CheckBox item = new CheckBox(container.getContext());
                item.setText(series.getName());
                item.setChecked(true);
                selectedIds.add(series.getCsid());
                item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            selectedIds.add(series.getCsid());
                        } else {
                            selectedIds.remove(series.getCsid());
                        }
                    }
                });
                container.addView(item);
            }
        }

        public Set<String> getSelectedIds() {
            return selectedIds;
        }
    }
}
