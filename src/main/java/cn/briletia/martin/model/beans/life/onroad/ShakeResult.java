/*
 * Serializable pair of strings, a result URL and share text, each with a plain getter and setter
 * and no validation, so either may be null.
 */
package cn.briletia.martin.model.beans.life.onroad;

import java.io.Serializable;

public class ShakeResult implements Serializable {

	private static final long serialVersionUID = -8477759089070640613L;

	private String result_url;
	private String share_content;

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
