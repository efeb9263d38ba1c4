/*
 * Lets the user pick a licence-plate prefix from a list read out of a raw resource. The entry
 * named by "extra_choosed_alias" is preselected when present. Tapping a row returns its ProAlias
 * as the Serializable extra "extra_result_alias" with RESULT_OK and closes the screen.
 */
package cn.briletia.martin.activity.violation.vehicle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity3;
import cn.briletia.martin.adapter.ProAliasAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChooseProvinceAlias extends BaseActivity3 implements
		AdapterView.OnItemClickListener {

	private ListView listView;
	private List<ProAlias> aliases;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择车牌前缀");
		loadAliases();
		setupAdapter();
	}

	private void loadAliases() {
		aliases = new ArrayList<ProAlias>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				getResources().openRawResource(R.raw.provinces_alias)));
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				// Each line must hold the province, then the alias, separated by a single space;
				// any further fields are ignored.
				String[] data = line.split(" ");
				ProAlias proAlias = new ProAlias(data[0], data[1]);
				aliases.add(proAlias);
			}
		} catch (IOException e) {
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
			}
		}
	}

	private void setupAdapter() {
		ProAliasAdapter adapter = new ProAliasAdapter<>(this, aliases);
		String choosedAlias = getIntent().getStringExtra(
				"extra_choosed_alias");
		// A missing extra matches no alias, so nothing is preselected.
		ProAlias alias = findAlias(choosedAlias);
		if (alias != null)
			adapter.setSelected(alias);
		// listView is assigned in initViews, which has to run before this.
		listView.setAdapter(adapter);
	}
	
	@Override
	protected boolean usesDefaultTitleBar() {
		return false;
	}

	private ProAlias findAlias(String code) {
		for (ProAlias alias : aliases) {
			// Returns the first entry whose alias equals code.
			if (alias.getAlias().equals(code))
				return alias;
		}
		return null;
	}

	public static class ProAlias implements Serializable {
		private String mProvince;
		private String mAlias;

		public ProAlias(String pro, String alias) {
			mProvince = pro;
			mAlias = alias;
		}

		public String getProvince() {
			return mProvince;
		}

		public String getAlias() {
			return mAlias;
		}

		@Override
		public String toString() {
			// Prints the alias, two spaces, then the province name.
			return mAlias + "  " + mProvince;
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.simple_list;
	}

	@Override
	protected void initViews() {
		super.initViews();
		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes straight into aliases, so the adapter must list entries in the same
		// order.
		ProAlias alias = aliases.get(position);
		Intent data = new Intent();
		data.putExtra("extra_result_alias", alias);
		setResult(Activity.RESULT_OK, data);
		finish();
	}
	
	@Override
	protected int getExitAnimResId() {
		return R.anim.slide_out_to_right;
	}
}
