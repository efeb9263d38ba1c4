/*
 * Holds a city id and name, two URLs and a list of TailLimitRule, all through plain accessors.
 * city_id and city_name are also public, so they can be set directly without the setters.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TailLimitCity implements Serializable {

	private static final long serialVersionUID = 2482301033807173794L;

	public int city_id;
	
	public String city_name;
	
	private String description_url; //限尾信息详情地址
	
	private String image_url; //背景图
	
	private ArrayList<TailLimitRule> tail_limit_rules;

	public int getCity_id() {
		return city_id;
	}

	public String getCity_name() {
		return city_name;
	}

	public String getDescription_url() {
		return description_url;
	}

	public String getImage_url() {
		return image_url;
	}

	/**
	 * Returns the stored ArrayList itself as a List, so edits made through it change this object.
	 * It is null until set, and the setter accepts only an ArrayList.
	 */
	public List<TailLimitRule> getTail_limit_rules() {
		return tail_limit_rules;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public void setDescription_url(String description_url) {
		this.description_url = description_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public void setTail_limit_rules(ArrayList<TailLimitRule> tail_limit_rules) {
		this.tail_limit_rules = tail_limit_rules;
	}
	
}
