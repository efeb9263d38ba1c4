/*
 * Loads province and plate-prefix pairs from a raw text resource and shows them in a checkable
 * list. The alias passed in by the caller is pre-checked, and tapping a row returns that pair as a
 * Serializable extra with RESULT_OK before finishing.
 */
package cn.briletia.violation.activity.vehicle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.briletia.martin.activity.base.BaseFrameActivity;
import cn.briletia.martin.adapter.CheckableListAdapter;

import com.kwad.sdk.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChooseProvinceAlias extends BaseFrameActivity implements AdapterView.OnItemClickListener {
    public static final String EXTRA_RESULT_ALIAS = "extra_result_alias";
    public static final String EXTRA_SELECTED_ALIAS = "extra_choosed_alias";

    private List<ProAlias> aliases;
    private ListView listView;

    /**
     * Serializable, so it can be returned whole as an intent extra.
     */
    public static class ProAlias implements Serializable {
        private String mProvince;
        private String mAlias;

        public ProAlias(final String mProvince, final String mAlias) {
            this.mProvince = mProvince;
            this.mAlias = mAlias;
        }

        public String getAlias() {
            return mAlias;
        }

        public String getProvince() {
            return mProvince;
        }

        @Override
        public String toString() {
            // For example, alias "X" and province "Y" give "X  Y", with two spaces between them.
            return mAlias + "  " + mProvince;
        }
    }

    private void loadAliases() {
        aliases = new ArrayList<>();
        InputStream is = getResources().openRawResource(R.raw.province_alias);
        BufferedReader br = new BufferedReader(new InputStreamReader(is));

        String line;
        try {
            while ((line = br.readLine()) != null) {
                // Each line must have at least two fields split on single spaces: the first is the
                // province and the second the alias. Any fields after those are ignored.
                String[] splits = line.split(" ");
                ProAlias proAlias = new ProAlias(splits[0], splits[1]);
                aliases.add(proAlias);
            }
        }
        catch (IOException e) {

        }
        finally {
            try {
                br.close();
            }
            catch (IOException e) {
            }
        }
    }

    private void initContent() {
        CheckableListAdapter<ProAlias> adapter = new CheckableListAdapter<>(this, aliases);
        // When the extra is absent, findAlias gets null and matches nothing, so no row starts
        // checked.
        String selectedAlias = getIntent().getStringExtra(EXTRA_SELECTED_ALIAS);
        ProAlias alias = findAlias(selectedAlias);
        if (alias != null) {
            adapter.addSelected(alias);
        }

        listView.setAdapter(adapter);
    }

    private ProAlias findAlias(String alias) {
        for (ProAlias a : aliases) {
            // Returns the first pair whose alias is exactly equal, so with duplicate aliases only
            // the first is checked.
            if (a.getAlias().equals(alias)) {
                return a;
            }
        }
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_list;
    }

    @Override
    protected void initViews() {
        super.initViews();
        listView = findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
    }

    protected boolean hasTitleMenu() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("选择车牌前缀");
        // The aliases must be loaded before initContent, which builds the adapter from them.
        loadAliases();
        initContent();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes aliases directly, which relies on the adapter showing the rows in
        // list order with no header rows.
        ProAlias alias = aliases.get(position);
        Intent intent = new Intent();
        intent.putExtra(EXTRA_RESULT_ALIAS, alias);
        setResult(RESULT_OK, intent);
        finish();
    }
}
