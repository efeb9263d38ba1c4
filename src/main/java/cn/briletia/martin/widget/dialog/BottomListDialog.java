/*
 * Shows a bottom sheet with a column of text items above a cancel button, built through
 * ListBuilder. The builder collects item data and a listener. build hands them to a dialog made by
 * the private constructor, which keeps the data in items until onCreate creates one TextView per
 * entry. Tapping an item reports its id to the listener and dismisses; the cancel button reports
 * onCancel and dismisses. show stretches the window to the display width at the bottom.
 */
package cn.briletia.martin.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom list of centered text items plus a cancel button. Each item's id is its tag; items show
 * in the order they were added.
 */
public class BottomListDialog extends Dialog implements View.OnClickListener {

    private LinearLayout listContainer;
    private ItemListener listener;
    /**
     * Item data is kept here because no views can be made before onCreate sets listContainer.
     */
    private List<ItemData> items = new ArrayList<>();

    private Context context;

    private void addItems(List<ItemData> items) {
        if (items == null) {
            return;
        }

        // Before onCreate, listContainer is null, so only the data is stored and onCreate later
        // builds the views. After onCreate, new views are appended at once.
        this.items.addAll(items);
        if (listContainer == null) {
            return;
        }

        for (ItemData ii : items) {
            TextView textview = createItemView(ii);
            listContainer.addView(textview);
        }
    }

    private TextView createItemView(ItemData item) {
        TextView tv = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each row gets a 0.5 dp bottom margin, leaving a thin gap below every white row. The 15
        // dp padding on all sides sets the row height.
        layoutParams.bottomMargin = ScreenUtils.dpToPx(context, 0.5f);
        tv.setLayoutParams(layoutParams);
        tv.setGravity(Gravity.CENTER);
        int padding = ScreenUtils.dpToPx(context, 15);
        tv.setPadding(padding, padding, padding, padding);
        tv.setBackgroundColor(context.getResources().getColor(R.color.white));
        // The id is boxed into an Integer tag, which onClick unboxes. Two items sharing an id
        // report the same value.
        tv.setTag(item.itemId);
        tv.setText(item.text);
        tv.setTextColor(item.textColor);
        // TextView.setTextSize(float) reads the value as sp.
        tv.setTextSize(item.textSize);
        tv.setOnClickListener(this);
        return tv;
    }

    public static class ListBuilder {

        private Context context;
        private ItemListener listener;
        private List<ItemData> items;

        public ListBuilder(Context context) {
            this.context = context;
            items = new ArrayList<>();
        }

        public ListBuilder addItem(String text, int textcolor, float textsize, int id) {
            ItemData item = new ItemData();
            item.itemId = id;
            item.text = text;
            item.textColor = textcolor;
            item.textSize = textsize;
            items.add(item);
            return this;
        }

        public BottomListDialog build() {
            BottomListDialog listDialog = new BottomListDialog(context);
            listDialog.setListener(listener);
            // build passes the builder's list, and addItems copies its entries into the dialog's
            // own list. Later addItem calls on the builder therefore do not reach this dialog.
            listDialog.addItems(items);
            return listDialog;
        }

        public ListBuilder setListener(ItemListener l) {
            this.listener = l;
            return this;
        }

        public void show() {
            // Each call builds and shows a new dialog.
            build().show();
        }
    }

    private BottomListDialog(Context context) {
        super(context, R.style.BaseDialog);
        this.context = context;
    }

    private void setListener(ItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener, item clicks do nothing, while cancel still closes the dialog.
        if (listener == null) {
            if (v.getId() == R.id.cancel) {
                dismiss();
            }
            return;
        }

        if (v.getId() == R.id.cancel) {
            listener.onCancel();
            dismiss();
        } else {
            // Item views carry an Integer tag. A view with any other tag is ignored and the dialog
            // stays open.
            Object obj = v.getTag();
            if (obj instanceof Integer) {
                final int id = (Integer) obj;
                listener.onItemClick(id);
                dismiss();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_dialog);
        listContainer = findViewById(R.id.list_container);

        if (!items.isEmpty()) {
            for (ItemData item : items) {
                TextView textview = createItemView(item);
                listContainer.addView(textview);
            }
        }

        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();

        Window window = getWindow();
        if (window == null) {
            return;
        }

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = window.getWindowManager().getDefaultDisplay().getWidth();
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
    }

    private static class ItemData {
        int itemId;
        String text;
        int textColor;
        float textSize;
    }

    public interface ItemListener {
        void onCancel();

        void onItemClick(int id);
    }

}
