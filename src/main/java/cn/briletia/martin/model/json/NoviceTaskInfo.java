/*
 * Holds one task's display data (entrance icon, image URL, summary, task id) and two independent
 * completion flags for its steps, as a plain bean with no logic.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;

public class NoviceTaskInfo implements Serializable {

  private static final long serialVersionUID = -7435411889307668829L;


  private String entrance_icon;

  private String image_url;

  private String summary;

  /**
   * The two step flags are separate booleans that default to false. Nothing here makes step 2
   * follow step 1, so any combination can be stored.
   */
  private boolean step_1_finished;

  private boolean step_2_finished;

  /**
   * A String, unlike the int ids in sibling classes such as Location.
   */
  private String task_id;

  public String getEntrance_icon() {
    return entrance_icon;
  }

  public String getImage_url() {
    return image_url;
  }

  public String getSummary() {
    return summary;
  }

  public String getTask_id() {
    return task_id;
  }

  public boolean isStep_1_finished() {
    return step_1_finished;
  }

  public boolean isStep_2_finished() {
    return step_2_finished;
  }

  public void setEntrance_icon(String entrance_icon) {
    this.entrance_icon = entrance_icon;
  }

  public void setImage_url(String image_url) {
    this.image_url = image_url;
  }

  public void setStep_1_finished(boolean step_1_finished) {
    this.step_1_finished = step_1_finished;
  }

  public void setStep_2_finished(boolean step_2_finished) {
    this.step_2_finished = step_2_finished;
  }

  public void setSummary(String summary) {
    this.summary = summary;
  }

  public void setTask_id(String task_id) {
    this.task_id = task_id;
  }
}
