/*
 * Holds one JinritoutiaoAd entry: a title, a picture URL, a target URL, an expiry value and two
 * arrays of URLs, as a plain bean with no logic.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;

public class JinritoutiaoAd implements Serializable {

  private static final long serialVersionUID = 6863281148819999183L;

  private String ad_pic_url;

  /**
   * The getters and setters for click_url and show_url pass the array references straight through,
   * so a caller that edits a returned array changes this object's state.
   */
  private String[] click_url;

  private int expire_time;

  private String[] show_url;

  private String title;

  private String url;

  public String getAd_pic_url() {
    return ad_pic_url;
  }

  public String[] getClick_url() {
    return click_url;
  }

  public int getExpire_time() {
    return expire_time;
  }

  public String[] getShow_url() {
    return show_url;
  }

  public String getTitle() {
    return title;
  }

  public String getUrl() {
    return url;
  }

  public void setAd_pic_url(String ad_pic_url) {
    this.ad_pic_url = ad_pic_url;
  }

  public void setClick_url(String[] click_url) {
    this.click_url = click_url;
  }

  public void setExpire_time(int expire_time) {
    this.expire_time = expire_time;
  }

  public void setShow_url(String[] show_url) {
    this.show_url = show_url;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setUrl(String url) {
    this.url = url;
  }
}
