/*
 * A popup anchored to the bottom of the screen shows province aliases in a seven-column grid, read
 * from a raw text resource, and passes taps to the caller's listener through ProAliasAdapter. The
 * constructor builds it in a fixed order: inflate the layout, wire the close button, apply the
 * window settings, set the content view, load the aliases, then create the adapter over that list.
 * show() can preselect an alias by string before the window appears. findAlias and selectAlias
 * search the same list the adapter displays.
 */
package cn.briletia.violation.mvp.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.martin.R;
import cn.briletia.violation.model.beans.violation.vehicle.ProAlias;

import app.violation.ui.ProAliasAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class AliasPopupWindow extends PopupWindow {
    private Context context;
    private ArrayList<ProAlias> aliases;
    private ProAliasAdapter adapter;
    private RecyclerView recyclerView;
    private View closeButton;
    private View contentView;

    public AliasPopupWindow(Context context, ProAliasAdapter.OnAliasClickListener clickListener) {
        this.context = context;
        this.contentView = View.inflate(context, R.layout.popup_alias, null);
        this.recyclerView = this.contentView.findViewById(R.id.recycler_view);
        this.closeButton = this.contentView.findViewById(R.id.close_button);
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AliasPopupWindow.this.dismiss();
            }
        });
        this.configurePopup();
        this.setContentView(this.contentView);
        // loadAliases must run before the adapter is built on the next line, because the aliases
        // field stays null until it does.
        this.loadAliases();
        this.adapter = new ProAliasAdapter(this.aliases, context);
        this.adapter.setClickListener(clickListener);
        // Seven columns per row in the alias grid.
        this.recyclerView.setLayoutManager(new GridLayoutManager(this.context, 7));
        this.recyclerView.setAdapter(this.adapter);
    }

    // Each line of the raw resource holds a province name and its alias, separated by a space
    private void loadAliases() {
        this.aliases = new ArrayList();
        BufferedReader reader = new BufferedReader(new InputStreamReader(this.context.getResources().openRawResource(R.raw.aliase_data)));

        // An IOException ends the loop. Aliases parsed before it stay in the list, and the finally
        // block closes the reader either way.
        try {
            String line;
            while((line = reader.readLine()) != null) {
                // strings[0] and strings[1] are passed to ProAlias in that order. Any text after a
                // second space is ignored.
                String[] strings = line.split(" ");
                ProAlias alias = new ProAlias(strings[0], strings[1]);
                this.aliases.add(alias);
            }
        } catch (IOException e) {
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
            }
        }

    }

    private void configurePopup() {
        // -1 and -2 are ViewGroup.LayoutParams MATCH_PARENT and WRAP_CONTENT, so the popup takes
        // the full width and the height of its content.
        this.setWidth(-1);
        this.setHeight(-2);
        // The popup is neither focusable nor outside-touchable, so a touch outside it doesn't
        // dismiss it. The close button is the popup's own way to dismiss.
        this.setFocusable(false);
        this.setOutsideTouchable(false);
        this.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        this.setAnimationStyle(R.style.DialogSlideAnim);
    }

    /**
     * Linear scan comparing getAlias() with equals. It returns the first match, or null when
     * nothing matches, including when aliasString is null.
     */
    public ProAlias findAlias(String aliasString) {
        for (ProAlias alias : this.aliases) {
            if (alias.getAlias().equals(aliasString)) {
                return alias;
            }
        }

        return null;
    }

    public void selectAlias(String alias) {
        ProAlias aliasItem = this.findAlias(alias);
        if (aliasItem != null) {
            // An unknown alias leaves the adapter's current selection as it was. A match becomes
            // the selection and the whole grid is rebound.
            this.adapter.setSelectedAlias(aliasItem);
            this.adapter.notifyDataSetChanged();
        }

    }

    public void show(View parent, String alias) {
        if (alias != null) {
            this.selectAlias(alias);
        }

        if (!this.isShowing()) {
            // 80 is Gravity.BOTTOM, so the popup sits at the bottom of parent's window. When the
            // popup is already showing, only the selection changes.
            this.showAtLocation(parent, 80, 0, 0);
        }

    }
}
