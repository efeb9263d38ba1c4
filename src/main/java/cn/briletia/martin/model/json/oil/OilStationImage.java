/*
 * Pairs an image url with a jump url for one station banner entry; OilStation keeps a list of
 * these as its banner.
 */
package cn.briletia.martin.model.json.oil;

import java.io.Serializable;

public class OilStationImage implements Serializable {
	private static final long serialVersionUID = -5312433010277144661L;
	private String image_url;
	private String jump_url;

	public String getImage_url() {
		return image_url;
	}

	public String getJump_url() {
		return jump_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public void setJump_url(String jump_url) {
		this.jump_url = jump_url;
	}
}
