/*
 * Describes an available app release, with name, version name and code, download URL, release note
 * and a force-update flag, and tells whether the data is complete enough to use.
 */
package cn.briletia.martin.model.json;

import cn.briletia.martin.util.StringUtils2;

import java.io.Serializable;

public class AppUpdateInfo implements Serializable{

	private static final long serialVersionUID = -5077956720472645920L;
	
	private String app_name;
	private String version_name;
	private String version_code;
	private String download_url;
	private String release_note;
	/** 1 表示必须更新 */
	private int force_update;

	public String getApp_name() {
		return app_name;
	}
	public String getDownload_url() {
		return download_url;
	}
	public String getRelease_note() {
		return release_note;
	}
	public String getVersion_code() {
		return version_code;
	}
	public String getVersion_name() {
		return version_name;
	}
	public int getForce_update() {
		return force_update;
	}
	
	/**
	 * True only when download_url, release_note and version_code all pass StringUtils2.isNotEmpty;
	 * app_name, version_name and force_update are not checked, so a missing version name still
	 * counts as valid.
	 */
	public boolean isValid() {
		return StringUtils2.isNotEmpty(download_url)
				&& StringUtils2.isNotEmpty(release_note)
				&& StringUtils2.isNotEmpty(version_code);
	}
	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}
	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}
	public void setRelease_note(String release_note) {
		this.release_note = release_note;
	}
	public void setVersion_code(String version_code) {
		this.version_code = version_code;
	}
	public void setVersion_name(String version_name) {
		this.version_name = version_name;
	}
}
