/*
 * Holds one message: subject, content, button text, URLs, a type code, a timestamp, a direct_open
 * flag and an optional nested Image. Message and its nested Image both define field-by-field value
 * equality. Message compares its image field through Image.equals, so two messages with separately
 * built but identical images compare equal. Apart from equals, both classes are plain mutable
 * beans.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;

public class Message implements Serializable {

  private static final long serialVersionUID = -2515607515911349861L;

  private String button;

  private String command_url;

  private String content;

  private boolean direct_open;

  private Image image;

  private long message_id;

  /**
   * Raw int type code. Unlike MessageUpdate, this class never converts it to MessageType, so any
   * int is kept as given.
   */
  private int message_type;

  private String share_url;

  private String subject;

  private int time;

  /**
   * Returns false as soon as one field differs and checks every field, including message_type and
   * time. String and Image fields are null-safe: two nulls count as equal, and null against
   * non-null counts as different.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // The exact-class check means a subclass instance never equals a Message, even with identical
    // fields.
    if (getClass() != obj.getClass()) {
      return false;
    }
    Message other = (Message) obj;
    if (button == null) {
      if (other.button != null) {
        return false;
      }
    } else if (!button.equals(other.button)) {
      return false;
    }
    if (command_url == null) {
      if (other.command_url != null) {
        return false;
      }
    } else if (!command_url.equals(other.command_url)) {
      return false;
    }
    if (content == null) {
      if (other.content != null) {
        return false;
      }
    } else if (!content.equals(other.content)) {
      return false;
    }
    // A primitive boolean compared directly; when never set it is false on both sides.
    if (direct_open != other.direct_open) {
      return false;
    }
    // Calls Image.equals below, so equality depends on height, url and width rather than on object
    // identity.
    if (image == null) {
      if (other.image != null) {
        return false;
      }
    } else if (!image.equals(other.image)) {
      return false;
    }
    if (message_id != other.message_id) {
      return false;
    }
    if (share_url == null) {
      if (other.share_url != null) {
        return false;
      }
    } else if (!share_url.equals(other.share_url)) {
      return false;
    }
    if (subject == null) {
      if (other.subject != null) {
        return false;
      }
    } else if (!subject.equals(other.subject)) {
      return false;
    }
    if (time != other.time) {
      return false;
    }
    if (message_type != other.message_type) {
      return false;
    }
    return true;
  }

  public String getButton() {
    return button;
  }

  public String getCommand_url() {
    return command_url;
  }

  public String getContent() {
    return content;
  }

  public Image getImage() {
    return image;
  }

  public long getMessage_id() {
    return message_id;
  }

  public int getMessage_type() {
    return message_type;
  }

  public String getShare_url() {
    return share_url;
  }

  public String getSubject() {
    return subject;
  }

  public int getTime() {
    return time;
  }

  public boolean isDirect_open() {
    return direct_open;
  }

  public void setButton(String button) {
    this.button = button;
  }

  public void setCommand_url(String command_url) {
    this.command_url = command_url;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void setDirect_open(boolean direct_open) {
    this.direct_open = direct_open;
  }

  public void setImage(Image image) {
    this.image = image;
  }

  public void setMessage_id(long message_id) {
    this.message_id = message_id;
  }

  public void setMessage_type(int message_type) {
    this.message_type = message_type;
  }

  public void setShare_url(String share_url) {
    this.share_url = share_url;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  public void setTime(int time) {
    this.time = time;
  }

  /**
   * Static nested class, so it holds no reference to an enclosing Message and can be created on
   * its own; it keeps a URL and integer height and width.
   */
  public static class Image implements Serializable {

    private static final long serialVersionUID = 5782844447496493686L;

    private int height;

    private String url;

    private int width;

    /**
     * Matches only another Image of exactly this class with equal height and width and an url that
     * is equal or null on both sides.
     */
    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      if (getClass() != obj.getClass()) {
        return false;
      }
      Image other = (Image) obj;
      if (height != other.height) {
        return false;
      }
      if (url == null) {
        if (other.url != null) {
          return false;
        }
      } else if (!url.equals(other.url)) {
        return false;
      }
      if (width != other.width) {
        return false;
      }
      return true;
    }

    public int getHeight() {
      return height;
    }

    public String getUrl() {
      return url;
    }

    public int getWidth() {
      return width;
    }

    public void setHeight(int height) {
      this.height = height;
    }

    public void setUrl(String url) {
      this.url = url;
    }

    public void setWidth(int width) {
      this.width = width;
    }
  }
}
