/*
 * Shows the list of cars chosen for comparison, with a bottom bar that switches between a normal
 * mode (compare button) and an edit mode (clear-all and delete buttons). Data enters through
 * setCarList, which hands the list to ModelSelectAdapter and recomputes the button states. The
 * adapter then reports back through onSelectionChanged and onRemoveRequested. User actions are not
 * handled here but forwarded to the CarCompareListener given to setListener, so with no listener
 * set, clicks do nothing. Button states read two sources: the shared CompareListManager count and
 * the adapter's own selected ids.
 */
package cn.briletia.newcar.mvp.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.newcar.model.CarModel;
import cn.briletia.newcar.model.selection.CompareListManager;
import app.newcar.adapter.ModelSelectAdapter;

import java.util.HashSet;
import java.util.List;

public class CarCompareView extends BaseFrameView implements View.OnClickListener,
        ModelSelectAdapter.SelectionListener {

    private TextView compareBtn;
    private TextView clearBtn;
    private TextView editBtn;
    private TextView deleteBtn;
    private View normalBar;

    private RecyclerView recyclerView;
    private ModelSelectAdapter compareAdapter;

    private CarCompareListener listener;

    public CarCompareView(Context context) {
        super(context);
    }

    /**
     * Every view field is assigned here, so setCarList, setEditMode and onSelectionChanged must
     * not run before inflation or they reach null fields.
     */
    @Override
    protected void onViewInflated() {
        super.onViewInflated();

        setTitle("车型对比");
        initEditButton();
        normalBar = findViewById(R.id.layout_compare_normal);
        compareBtn = findViewById(R.id.btn_compare);
        clearBtn = findViewById(R.id.btn_clear_all);
        deleteBtn = findViewById(R.id.btn_delete);

        recyclerView = findViewById(R.id.rv_compare);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        compareAdapter = new ModelSelectAdapter(this);
        recyclerView.setAdapter(compareAdapter);
        compareBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
    }

    /**
     * The edit button is built by the base frame's createTextView rather than found in the layout.
     * It only forwards taps to onEditClick and leaves switching the mode to whoever calls
     * setEditMode.
     */
    private void initEditButton() {
        editBtn = createTextView("编辑", context.getResources().getColor(R.color.main_title));
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEditClick();
                }
            }
        });
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_car_compare;
    }

    public void setCarList(List<CarModel> carList) {
        // Null and empty lists both hide the edit button; the list is still passed on to the
        // adapter either way.
        if (carList != null && !carList.isEmpty()) {
            editBtn.setVisibility(View.VISIBLE);
        } else {
            editBtn.setVisibility(View.GONE);
        }
        compareAdapter.setData(carList);
        // Button states are recomputed at once, so they reflect the new list without waiting for
        // an adapter callback.
        onSelectionChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_compare:
                if (listener != null) {
                    listener.onCompareClick();
                }
                break;
            case R.id.btn_clear_all:
                if (listener != null) {
                    listener.onClearAllClick();
                }
                break;
            case R.id.btn_delete:
                if (listener != null) {
                    // Batch deletion sends the set of ids the adapter currently holds as selected,
                    // not CarModel objects; single-row removal goes through onRemoveRequested
                    // instead.
                    listener.onDeleteClick(compareAdapter.getSelectedCmids());
                }
                break;
        }
    }

    public void setListener(CarCompareListener buttonClickListener) {
        this.listener = buttonClickListener;
    }

    /**
     * The two modes show disjoint button sets, and leaving edit mode reverses each visibility set
     * on entry; the adapter's selection mode follows the same flag.
     */
    public void setEditMode(boolean enabled) {
        if (enabled) {
            editBtn.setText("完成");
            compareAdapter.setSelectionMode(true);
            normalBar.setVisibility(View.GONE);
            compareBtn.setVisibility(View.GONE);
            clearBtn.setVisibility(View.VISIBLE);
            deleteBtn.setVisibility(View.VISIBLE);
        } else {
            editBtn.setText("编辑");
            compareAdapter.setSelectionMode(false);
            normalBar.setVisibility(View.VISIBLE);
            compareBtn.setVisibility(View.VISIBLE);
            clearBtn.setVisibility(View.GONE);
            deleteBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSelectionChanged() {
        // The compare count comes from the shared CompareListManager while the delete count comes
        // from this adapter's selection, so each button is enabled on its own terms. For example,
        // with 3 cars chosen for comparison and none ticked for deletion, compare shows 3 and is
        // enabled while delete is disabled.
        int selectedCount = CompareListManager.getInstance().getSelectedCount();
        compareBtn.setEnabled(selectedCount > 0);
        compareBtn.setText("配置对比（" + selectedCount + "）");
        int deleteCount = compareAdapter.getSelectedCmids().size();
        deleteBtn.setEnabled(deleteCount > 0);
    }

    @Override
    public void onRemoveRequested(CarModel model) {
        if (listener != null) {
            listener.onDeleteClick(model);
        }
    }

    /**
     * The two onDeleteClick overloads separate batch deletion of edit-mode ids from removal of one
     * model requested by its row.
     */
    public interface CarCompareListener {
        void onCompareClick();

        void onClearAllClick();

        void onDeleteClick(HashSet<String> models);

        void onDeleteClick(CarModel model);

        void onEditClick();
    }
}
