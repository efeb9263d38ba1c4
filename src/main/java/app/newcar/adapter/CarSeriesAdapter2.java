/*
 * Binds a list of car series search results into RecyclerView rows and routes each row's taps. The
 * adapter owns one mutable list: setSeries replaces its contents, addSeries appends, and clearData
 * empties it. Each of these calls notifyDataSetChanged, so every visible row is rebound.
 * onBindViewHolder fills a row from its CarSeries and attaches three click handlers: the price
 * query button, the match-count area and the whole row. Each handler also sends an analytics event
 * through one of the two private track helpers.
 */
package app.newcar.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.pageable.binder.AdapterItemListener;
import cn.briletia.newcar.model.CarSeries;
import cn.briletia.newcar.mvp.presenter.NewCarQueryPriceActivity;
import cn.briletia.newcar.mvp.presenter.VehicleStyleDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 车型列表 Adapter
 */
public class CarSeriesAdapter2 extends RecyclerView.Adapter<CarSeriesAdapter2.CarSeriesViewHolder>
        implements AdapterItemListener<CarSeries> {

    /**
     * Used for image loading, view inflation and starting the detail and price query activities.
     */
    private Context context;
    /**
     * Created empty in the constructor and never reassigned; callers' lists are copied in with
     * addAll rather than shared.
     */
    private List<CarSeries> seriesList;
    /**
     * Optional; when it is null, a tap on the count area still sends its analytics event but
     * notifies no one.
     */
    private OnCountClickListener listener;

    public CarSeriesAdapter2(Context context) {
        this.context = context;
        seriesList = new ArrayList<>();
    }

    /**
     * Sends a bottomPriceClick event for the condition-based car selection page. The carDetail
     * property is attached only when url is not blank, so an empty or whitespace url leaves it out
     * entirely.
     */
    private void trackBottomPriceClick(String position,String url,String name){
        SensorsTracker builder = SensorsTracker.create("bottomPriceClick")
                .putString(AnalyticsEventKeys.Common.pageName,"新车-条件选车页")
                .putString(AnalyticsEventKeys.NewCar.elementPosition,position)
                .putString(AnalyticsEventKeys.NewCar.carModels,name);
        if(StringUtils.isNotBlank(url)) {
            builder.putString(AnalyticsEventKeys.NewCar.carDetail, url);
        }
        builder.send();
    }

    /**
     * Sends an appElementClick event whose contentPosition is the number passed in, which callers
     * give as 1-based. reMarks is left out when it is blank, as with the null passed for the
     * count-area click.
     */
    private void trackElementClick(String elementName,int position,String reMarks){
        SensorsTracker builder = SensorsTracker.create("appElementClick")
                .putString(AnalyticsEventKeys.Common.pageName,"新车-条件选车页")
                .putString(AnalyticsEventKeys.Common.elementName,elementName)
                .putNumber(AnalyticsEventKeys.Common.contentPosition, position);
        if(StringUtils.isNotBlank(reMarks)){
            builder.putString(AnalyticsEventKeys.Common.reMarks,reMarks);
        }
        builder.send();
    }

    @Override
    public void clearData(){
        // After this getItemCount returns 0 and every row is dropped on the next layout.
        seriesList.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows. The whole data set is marked changed rather than only the
     * inserted range, so every visible row rebinds.
     */
    public void addSeries(List<CarSeries> seriesList){
        this.seriesList.addAll(seriesList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        return seriesList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CarSeriesViewHolder holder, int position) {
        CarSeries series = seriesList.get(position);
        ImageLoader.loadUrl(context, series.getBigimg()).into(holder.imageView);
        holder.nameView.setText(series.getName());
        // Level is appended after a slash only when present: brand X with level SUV shows X/SUV,
        // while a blank level shows just X.
        if (StringUtils.isBlank(series.getLevel())) {
            holder.brandView.setText(series.getBrand());
        } else {
            holder.brandView.setText(series.getBrand() + "/" + series.getLevel());
        }
        holder.priceView.setText(series.getPriceRange());
        // The count sits inside a fixed sentence, so a count of 5 reads 共有5款车符合条件.
        holder.countView.setText("共有" + series.getCount() + "款车符合条件");
        holder.queryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A series with a blank ask link opens the in-app price query screen for its csid.
                // Otherwise the row follows the series' own ask link, with the title passed only
                // when it is not blank.
                if(StringUtils.isBlank(series.getAsk())) {
                    Intent intent = new Intent(context, NewCarQueryPriceActivity.class);
                    intent.putExtra("extra_csid", String.valueOf(series.getCsid()));
                    context.startActivity(intent);
                }else{
                    String reMarks = series.getTitle();
                    RedirectUtils.openUrl(context, series.getAsk(), StringUtils.isBlank(reMarks)?null:reMarks);
                }
                // Sent after either navigation branch has run, with an empty url, so carDetail is
                // not attached for this button.
                trackBottomPriceClick("新车-条件选车页-询底价按钮","",series.getName());
            }
        });

        // series and position are captured at bind time. Every data change triggers a full rebind,
        // which replaces these handlers with ones holding the current values.
        holder.countArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onCountClick(String.valueOf(series.getCsid()),series.getCount());
                }
                // position+1 turns the 0-based adapter position into the 1-based contentPosition,
                // so the third row reports 3.
                trackElementClick("新车-条件选车页-车款数区域",position+1,null);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VehicleStyleDetailActivity.class);
                // The whole CarSeries object goes into the intent extra, which for putExtra means
                // it must be Parcelable or Serializable.
                intent.putExtra("extra_car_series", series);
                context.startActivity(intent);
                trackElementClick("新车-条件选车页-车型信息",position+1,series.getName());
            }
        });
    }

    @NonNull
    @Override
    public CarSeriesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against parent with attachToRoot false, so the row gets the RecyclerView's
        // layout params while the RecyclerView itself adds the view.
        View view = LayoutInflater.from(context).inflate(R.layout.vh_simple_car_series, parent, false);
        return new CarSeriesViewHolder(view);
    }

    /**
     * Replaces the rows with the elements of typeInfoList. The adapter keeps its own list, so
     * later changes to the argument list do not reach it.
     */
    public void setSeries(List<CarSeries> typeInfoList) {
        this.seriesList.clear();
        this.seriesList.addAll(typeInfoList);
        notifyDataSetChanged();
    }

    public void setListener(OnCountClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for taps on a row's match-count area. It receives the series csid as a string and
     * the row's count value.
     */
    public interface OnCountClickListener{
        void onCountClick(String csid,String title);
    }

    /**
     * Looks up the row's child views once per inflated layout, so binding does not repeat the
     * findViewById lookups.
     */
    static class CarSeriesViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView nameView;
        private TextView brandView;
        private TextView priceView;
        private TextView countView;
        private TextView queryButton;
        private ViewGroup countArea;

        public CarSeriesViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.car_name);
            brandView = itemView.findViewById(R.id.car_brand);
            priceView = itemView.findViewById(R.id.car_price);
            countView = itemView.findViewById(R.id.car_count);
            queryButton = itemView.findViewById(R.id.ask);
            imageView = itemView.findViewById(com.kwad.sdk.R.id.image);
            countArea = itemView.findViewById(R.id.car_count_area);
        }
    }
}
