/*
 * Lists province and alias pairs read from a raw text resource and returns the pair the user taps.
 * onCreate loads the pairs, then setupAdapter marks as checked the pair whose alias equals the
 * "extra_choosed_alias" extra. A tap puts the pair under "extra_result_alias" and finishes with
 * RESULT_OK.
 */
package cn.briletia.martin.activity;

import cn.briletia.martin.activity.base.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.briletia.martin.adapter.ChoiceListAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ChooseProvinceAlias extends BaseActivity
		implements AdapterView.OnItemClickListener {

	private ListView aliasListView;
	private List<ChooseProvinceAlias$ProAlias> aliasList;

	/**
	 * Each line is split on single spaces into a province (s[0]) and an alias (s[1]). A line
	 * without a space throws ArrayIndexOutOfBoundsException, which the IOException handler does
	 * not catch. A read error ends loading with the pairs read so far.
	 */
	private void loadAliases() {
		aliasList = new ArrayList<ChooseProvinceAlias$ProAlias>();
		InputStream input = getResources().openRawResource(2131099651);
		BufferedReader reader = new BufferedReader(new InputStreamReader(input));
		String line;
		try {
			while (null != (line = reader.readLine())) {
				String s[] = line.split(" ");
				ChooseProvinceAlias$ProAlias alias = new ChooseProvinceAlias$ProAlias(s[0], s[1]);
				aliasList.add(alias);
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
		ChoiceListAdapter<ChooseProvinceAlias$ProAlias> adapter = new ChoiceListAdapter<ChooseProvinceAlias$ProAlias>(this, aliasList);
		String choosedAlias = getIntent().getStringExtra("extra_choosed_alias");
		ChooseProvinceAlias$ProAlias pro = findAliasByName(choosedAlias);
		if (pro != null) {
			adapter.setChecked(pro);
		}
		aliasListView.setAdapter(adapter);
	}

	/**
	 * Returns the first pair whose alias equals the name; a null name matches nothing and gives
	 * null.
	 */
	private ChooseProvinceAlias$ProAlias findAliasByName(String name) {
		for (ChooseProvinceAlias$ProAlias alias : aliasList) {
			if (alias.getAlias().equals(name)) {
				return alias;
			}
		}
		return null;
	}


	@Override
	protected boolean isFeatureEnabled() {
		return false;
	}
	
	@Override
	protected int getEnterAnimation() {
		return 2130968613;
	}


	@Override
	protected int getContentLayout() {
		return 2130903291;
	}
	
	@Override
	protected void initContentViews() {
		super.initContentViews();
		aliasListView = (ListView) findViewById(android.R.id.list);
		aliasListView.setOnItemClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择车牌前缀");
		loadAliases();
		setupAdapter();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// The adapter was built from aliasList, so position i indexes it directly.
		ChooseProvinceAlias$ProAlias alias = aliasList.get(i);
		Intent intent = new Intent();
		intent.putExtra("extra_result_alias", alias);
		setResult(RESULT_OK, intent);
		finish();
	}

}
