/*
 * Bundles four parts into one value: an ArticleList banner, lists of ServiceGroup and Weather, and
 * a TailLimitNum. Besides accessors it defines value equality over all four fields, with a
 * hashCode built from the same fields so it can serve in hash-based collections.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LifeLatestInfo implements Serializable {

  private static final long serialVersionUID = 2860384407972069765L;

  private ArticleList banner;

  private ArrayList<ServiceGroup> service_groups;

  private TailLimitNum tail_limit_num;

  private ArrayList<Weather> weathers;

  /**
   * Equal only to another object of exactly this class (the getClass check means subclasses never
   * match) whose four fields are each both null or equal by their own equals.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    LifeLatestInfo that = (LifeLatestInfo) obj;
    if (banner != null ? !banner.equals(that.banner) : that.banner != null) {
      return false;
    }
    if (service_groups != null ? !service_groups.equals(that.service_groups)
        : that.service_groups != null) {
      return false;
    }
    if (weathers != null ? !weathers.equals(that.weathers) : that.weathers != null) {
      return false;
    }
    return tail_limit_num != null ? tail_limit_num.equals(that.tail_limit_num)
        : that.tail_limit_num == null;
  }

  public ArticleList getBanner() {
    return banner;
  }

  /**
   * Declared to return List while the field and setter use ArrayList, so callers see only the List
   * interface.
   */
  public List<ServiceGroup> getService_groups() {
    return service_groups;
  }

  public TailLimitNum getTail_limit_num() {
    return tail_limit_num;
  }

  public ArrayList<Weather> getWeathers() {
    return weathers;
  }

  /**
   * Uses the same four fields as equals, so equal instances hash equally. Each null field adds 0,
   * and the running value is multiplied by 31 before the next field is added.
   */
  @Override
  public int hashCode() {
    int result = banner != null ? banner.hashCode() : 0;
    result = 31 * result + (service_groups != null ? service_groups.hashCode() : 0);
    result = 31 * result + (weathers != null ? weathers.hashCode() : 0);
    result = 31 * result + (tail_limit_num != null ? tail_limit_num.hashCode() : 0);
    return result;
  }

  public void setBanner(ArticleList banner) {
    this.banner = banner;
  }

  public void setService_groups(ArrayList<ServiceGroup> service_groups) {
    this.service_groups = service_groups;
  }

  public void setTail_limit_num(TailLimitNum tail_limit_num) {
    this.tail_limit_num = tail_limit_num;
  }

  public void setWeathers(ArrayList<Weather> weathers) {
    this.weathers = weathers;
  }
}
