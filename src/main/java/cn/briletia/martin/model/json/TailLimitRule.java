/*
 * Pairs a day_of_week with two strings: display_rule, the text shown for the restriction, and
 * rule_re, a regular expression to match against. The fields are public and also have getters and
 * setters.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;

/**
 * 尾号限行规则（包括星期一、星期二等...）
 * 
 */
public class TailLimitRule implements Serializable {

	private static final long serialVersionUID = -7684556922489422944L;

	public int day_of_week;
	/**
	 * 前台展示的限行规则
	 */
	public String display_rule;
	/**
	 * 后台匹配的正则表达式
	 */
	public String rule_re;

	public int getDay_of_week() {
		return day_of_week;
	}

	public String getDisplay_rule() {
		return display_rule;
	}

	public String getRule_re() {
		return rule_re;
	}

	public void setDay_of_week(int day_of_week) {
		this.day_of_week = day_of_week;
	}

	public void setDisplay_rule(String display_rule) {
		this.display_rule = display_rule;
	}

	public void setRule_re(String rule_re) {
		this.rule_re = rule_re;
	}

}
