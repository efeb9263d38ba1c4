/*
 * A plain bean of two strings, read and written through accessors. No method checks or derives
 * anything, so an unset value stays null and is returned as null.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;

public class ShakeResult implements Serializable {

	private static final long serialVersionUID = -8477759089070640613L;

	private String result_url; //结果页面网址
	private String share_content; //分享文案
	
	public String getResult_url() {
		return result_url;
	}
	public String getShare_content() {
		return share_content;
	}
	public void setResult_url(String result_url) {
		this.result_url = result_url;
	}
	public void setShare_content(String share_content) {
		this.share_content = share_content;
	}
	
}
