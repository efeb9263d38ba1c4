/*
 * Shows the details of one car fault: its name, level tag, description, icon, an optional
 * solution, a horizontal list of similar faults and a button for nearby help. bindFault stores the
 * fault and fills every view, hiding any section whose data is blank or empty. Click handlers
 * registered in onViewInflated read the stored fault at click time, so they report whichever fault
 * was bound last. Clicks on the nearby button, the two popup actions and the similar items all go
 * to the FaultActionListener given to the constructor, which may be null.
 */
package app.fault.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.kizuna.model.beans.CarFault;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.widget.SpaceItemDecoration;

import java.util.List;

public class FaultDetailView extends BaseView {

  private TextView nameView;
  private TextView levelView;
  private TextView descView;
  private ImageView iconView;
  private TextView nearbyButton;
  private TextView solutionView;
  private ImageView moreButton;
  private TextView solutionTitle;
  private RecyclerView similarList;
  private View similarContainer;

  private PopupWindow popupWindow;
  /**
   * Null until bindFault runs, so a click before then passes null to the listener.
   */
  private CarFault fault;
  private FaultActionListener listener;
  private FaultAdapter similarAdapter;
  private Context context;

  public FaultDetailView(Context context, FaultActionListener listener) {
    this.context = context;
    this.listener = listener;
  }

  @Override
  public int getLayoutId2() {
    return R.layout.view_fault_detail;
  }

  @Override
  protected void onViewInflated() {
    super.onViewInflated();
    nameView = findViewById2(R.id.name);
    levelView = findViewById2(R.id.level);
    descView = findViewById2(R.id.desc);
    iconView = findViewById2(R.id.icon);
    nearbyButton = findViewById2(R.id.tv_nearby);
    solutionView = findViewById2(R.id.solution);
    moreButton = findViewById2(R.id.more);
    similarList = findViewById2(R.id.similar_list);
    similarContainer = findViewById2(R.id.similar_container);
    solutionTitle = findViewById2(R.id.tv_solution_title);
    nearbyButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onNearbySupportClicked(fault);
        }
      }
    });
    moreButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showMorePopup();
      }
    });
    // The adapter starts with no list and reports zero items until bindFault gives it the similar
    // faults.
    similarAdapter = new FaultAdapter();
    similarList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
    similarList.setAdapter(similarAdapter);
    // Adds spacing between the horizontally laid out similar-fault cards.
    similarList.addItemDecoration(new SpaceItemDecoration(0, 50));
  }

  /**
   * Builds the nearby button label from the comma-separated guide codes, mapped through guideName
   * and joined by "/". For example, "0,2" gives "查看附近4S店/加油站>". An unknown code adds an empty
   * name, so "0,5" gives "查看附近4S店/>". A non-numeric entry makes parseInt throw
   * NumberFormatException.
   */
  private String buildGuideText() {
    String guides = fault.getGuides();
    StringBuilder builder = new StringBuilder("查看附近");
    if (StringUtils.isNotBlank(guides)) {
      String[] gs = guides.split(",");
      int g;
      for (int i = 0, gsLength = gs.length; i < gsLength; i++) {
        g = Integer.parseInt(gs[i]);
        if (i > 0) {
          builder.append("/");
        }
        builder.append(guideName(g));
      }
      builder.append(">");
      return builder.toString();
    } else {
      return "";
    }
  }

  private CharSequence guideName(int guide) {
    switch (guide) {
      case 0:
        return "4S店";
      case 1:
        return "维修店";
      case 2:
        return "加油站";
      default:
        return "";
    }
  }

  /**
   * Creates the popup on first use and reuses it afterwards. Its handlers read the fault field
   * when clicked, so a reused popup still acts on the fault bound most recently.
   */
  private void showMorePopup() {
    if (popupWindow == null) {
      View contentView = LayoutInflater.from(context).inflate(R.layout.popup_fault_more, null, false);
      contentView.findViewById(R.id.tv_great).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null) {
            listener.onGreat(fault);
          }
          // The handlers dismiss the popup whether or not a listener is set.
          popupWindow.dismiss();
        }
      });
      contentView.findViewById(R.id.tv_disappoint).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null) {
            listener.onDisappoint(fault);
          }
          popupWindow.dismiss();
        }
      });
      popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      popupWindow.setFocusable(true);
      popupWindow.setOutsideTouchable(true);
      // Gives the window a transparent background so that a touch outside it can dismiss it.
      popupWindow.setBackgroundDrawable(new ColorDrawable());
    }
    // Shifts the popup 75dp to the left of the more button's left edge.
    popupWindow.showAsDropDown(moreButton, - ScreenUtils.dpToPx(context, 75), 0);
  }

  /**
   * Uses the views found in onViewInflated, so it must run after inflation. Every optional section
   * is explicitly shown or hidden, so binding a new fault clears what the previous one left
   * behind.
   */
  public void bindFault(CarFault fault) {
    this.fault = fault;
    nameView.setText(fault.getName());
    descView.setText(this.fault.getDesc());
    if (StringUtils.isBlank(this.fault.getSolution())) {
      solutionTitle.setVisibility(View.GONE);
      solutionView.setVisibility(View.GONE);
    } else {
      solutionTitle.setVisibility(View.VISIBLE);
      solutionView.setVisibility(View.VISIBLE);
      solutionView.setText(this.fault.getSolution());
    }
    String levelTag = this.fault.getLevelTag();
    if (StringUtils.isNotBlank(levelTag)) {
      levelView.setText(levelTag);
      // The badge background comes from the fault itself, so each level can have its own colour.
      levelView.setBackground(fault.getLevelDrawable());
      levelView.setVisibility(View.VISIBLE);
    } else {
      levelView.setVisibility(View.GONE);
    }
    if (this.fault.getSimilars() == null || this.fault.getSimilars().isEmpty()) {
      similarContainer.setVisibility(View.GONE);
    } else {
      similarContainer.setVisibility(View.VISIBLE);
      // Passes the fault's own list reference to the adapter, which only triggers a full redraw.
      similarAdapter.setData(this.fault.getSimilars());
    }
    if (StringUtils.isBlank(this.fault.getGuides())) {
      nearbyButton.setVisibility(View.GONE);
    } else {
      nearbyButton.setVisibility(View.VISIBLE);
      nearbyButton.setText(buildGuideText());
    }
    ImageLoader.loadUrl(context, this.fault.getIcon()).into(iconView);
  }

  private class FaultViewHolder extends RecyclerView.ViewHolder {
    private ImageView iconView;
    private TextView nameView;

    public FaultViewHolder(@NonNull View itemView) {
      super(itemView);
      iconView = itemView.findViewById(R.id.iv_icon);
      nameView = itemView.findViewById(R.id.tv_name);
      // The green name colour is applied once, when the holder is created, not on each bind.
      nameView.setTextColor(context.getResources().getColor(R.color.green_light));
    }

    public void bind(CarFault carFault) {
      ImageLoader.loadUrl(context, carFault.getIcon()).placeholder(0).error(0).fitCenter().into(iconView);
      nameView.setText(carFault.getName());
    }
  }

  private class FaultAdapter extends RecyclerView.Adapter<FaultViewHolder> {

    private List<CarFault> faults;

    @Override
    public void onBindViewHolder(@NonNull FaultViewHolder holder, int position) {
      final CarFault carFault = faults.get(position);
      holder.bind(carFault);
      // A new click listener is attached on each bind, so a recycled row always reports the fault
      // it currently shows.
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (listener != null) {
            listener.onSimilarFaultClick(carFault);
          }
        }
      });
    }

    @NonNull
    @Override
    public FaultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_diagnose_result_fault, parent, false);
      return new FaultViewHolder(view);
    }

    @Override
    public int getItemCount() {
      // Allows the adapter to be attached to the RecyclerView before setData supplies any list.
      return faults == null ? 0 : faults.size();
    }

    public void setData(List<CarFault> faults) {
      this.faults = faults;
      notifyDataSetChanged();
    }
  }

  public void setMoreVisible(boolean visible) {
    if (visible) {
      moreButton.setVisibility(View.VISIBLE);
    } else {
      // GONE rather than INVISIBLE, so the button also gives up its layout space.
      moreButton.setVisibility(View.GONE);
    }
  }

  public interface FaultActionListener {
    void onNearbySupportClicked(CarFault fault);

    void onDisappoint(CarFault fault);

    void onGreat(CarFault fault);

    void onSimilarFaultClick(CarFault fault);
  }
}
