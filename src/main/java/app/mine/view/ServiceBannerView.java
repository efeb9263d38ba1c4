/*
 * Shows up to two service entries in a banner, along with a title and a "more" area. setServices
 * first hides both item views, then binds the first one or two services. Each bound item reports
 * taps to the ServiceClickListener given in the constructor, passing a 1-based position.
 */
package app.mine.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.main.service.Service;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.util.ImageLoader;

import java.util.List;

public class ServiceBannerView extends BaseView {

  private TextView titleText;
  private View firstItemView;
  private View secondItemView;
  private View moreLayout;
  private ServiceClickListener listener;

  public ServiceBannerView(ServiceClickListener listener) {
    this.listener = listener;
  }

  public interface ServiceClickListener {
    void onServiceClick(Service service, int pos);
  }

  private void bindServiceItem(View targetView, final Service service, final int pos) {
    // A null service leaves the item hidden, because setServices has already set it to GONE.
    if (service == null) return;
    TextView title = targetView.findViewById(R.id.wallet_text);
    ImageView icon = targetView.findViewById(R.id.wallet_icon);
    title.setText(service.getTitle());

    // The wallet drawable is shown while the icon loads and again if the load fails.
    ImageLoader
        .loadUrl(AppContext.getContext(), service.getImage_url())
        .placeholder(R.drawable.ic_mine_wallet)
        .error(R.drawable.ic_mine_wallet)
        .into(icon);
    targetView.setVisibility(View.VISIBLE);
    targetView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The listener may be null, in which case taps do nothing.
        if (listener != null) {
          listener.onServiceClick(service, pos);
        }
      }
    });
  }

  @Override
  protected void onViewInflated() {
    super.onViewInflated();
    this.titleText = findViewById2(R.id.text_title);
    this.firstItemView = findViewById2(R.id.wallet_item_1);
    this.secondItemView = findViewById2(R.id.wallet_item_2);
    this.moreLayout = findViewById2(R.id.layout_more);
  }

  public void setServices(List<Service> services) {
    // Both items are hidden first, so any item not rebound stays hidden; a one-element list leaves
    // the second item GONE.
    firstItemView.setVisibility(View.GONE);
    secondItemView.setVisibility(View.GONE);
    if (services == null || services.isEmpty()) return;
    bindServiceItem(firstItemView, services.get(0), 1);
    if (services.size() >= 2) {
      bindServiceItem(secondItemView, services.get(1), 2);
    }
  }

  public void setMoreVisible(boolean visible) {
    moreLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  public void setTitle(String title) {
    // A blank or null title hides the title view instead of showing empty text.
    if (StringUtils.isBlank(title)) {
      titleText.setVisibility(View.GONE);
    } else {
      titleText.setVisibility(View.VISIBLE);
      titleText.setText(title);
    }
  }
}
