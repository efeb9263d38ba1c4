/*
 * Holds one tag's text, color, layout resource and inflated views, plus the selection, binding and
 * line/row state that TagLayout fills in and reuses after removal.
 */
package cn.briletia.martin.widget.taglayout;

import android.view.View;
import android.widget.TextView;

/**
 * 
 * 用于优化tag的显示，保存和复用tag item的布局
 * 
 */
public class TagItem {

	boolean selected;
	Object tag;
	TextView textView;
	View view;
	String text;
	int color;
	boolean laidOut;

	final int layoutRes;
	int line;
	int row;

	public TagItem(String text, int layoutRes) {
		this.text = text;
		this.layoutRes = layoutRes;
	}

	public Object getTag() {
		return tag;
	}

	public String getText() {
		return text;
	}

	public View getView() {
		return view;
	}
}
