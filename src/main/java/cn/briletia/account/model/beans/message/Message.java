/*
 * Serializable bean for one message with an optional nested Image, defining its own equality,
 * hashing and ordering. equals and hashCode cover the same ten fields and leave out
 * share_image_url, share_summary and allow_share, so two messages that differ only in those still
 * count as equal and hash alike. compareTo looks only at time and puts newer messages first, so
 * sorting a list of messages yields descending time order.
 */
package cn.briletia.account.model.beans.message;

import java.io.Serializable;

public class Message implements Serializable, Comparable<Message> {
	private static final long serialVersionUID = -2515607515911349861L;

    /**
     * Image equality and hash both use height, url and width, and a null url matches only another
     * null url.
     */
    public static class Image implements Serializable {
        private static final long serialVersionUID = 5782844447496493686L;
        private int height;
        private String url;
        private int width;
        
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

        @Override
        public int hashCode() {
            // Standard 31-multiplier hash: for height 2, a null url and width 3 it gives ((31 + 2)
            // * 31 + 0) * 31 + 3 = 31716.
            int result = 1;
            result = 31 * result + height;
            result = 31 * result + ((url == null) ? 0 : url.hashCode());
            result = 31 * result + width;
            return result;
        }

        public int getHeight() {
            return this.height;
        }

        public String getUrl() {
            return this.url;
        }

        public int getWidth() {
            return this.width;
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

    private String button;
    private String command_url;
    private String content;
    private boolean direct_open;
    private Image image;
    private long message_id;
    private int message_type;
    /**
     * share_image_url and share_summary, like allow_share, play no part in equals or hashCode.
     */
    private String share_image_url;
    private String share_summary;
    private String share_url;
    private String subject;
    /**
     * time is an int used by compareTo for ordering and also included in equals and hashCode.
     */
    private int time;
	private boolean allow_share;
    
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
        // The getClass check above makes this cast always succeed, and it means an instance of a
        // subclass never equals a plain Message.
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
        if (direct_open != other.direct_open) {
			return false;
		}
        // Delegates to Image.equals, so images match by height, url and width rather than by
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

    @Override
	public int hashCode() {
		// Mirrors equals field by field so that equal messages hash alike. Booleans add 1231 or
		// 1237, the values Boolean.hashCode uses.
		int result = 1;
		result = 31 * result + ((button == null) ? 0 : button.hashCode());
		result = 31 * result + ((command_url == null) ? 0 : command_url.hashCode());
		result = 31 * result + ((content == null) ? 0 : content.hashCode());
		result = 31 * result + (direct_open ? 1231 : 1237);
		result = 31 * result + ((image == null) ? 0 : image.hashCode());
		// Folds the 64-bit id into 32 bits by xoring its two halves: for id 2^32 + 5 this gives 5
		// ^ 1 = 4.
		result = 31 * result + (int) (message_id ^ (message_id >>> 32));
		result = 31 * result + ((share_url == null) ? 0 : share_url.hashCode());
		result = 31 * result + ((subject == null) ? 0 : subject.hashCode());
		result = 31 * result + time;
		result = 31 * result + message_type;
		return result;
	}

	public String getButton() {
        return this.button;
    }

    public String getCommand_url() {
        return this.command_url;
    }

    public String getContent() {
        return this.content;
    }

    public Image getImage() {
        return this.image;
    }

    public long getMessage_id() {
        return this.message_id;
    }


    public int getMessage_type() {
		return message_type;
	}

	public String getShare_image_url() {
		return share_image_url;
	}

	public String getShare_summary() {
		return share_summary;
	}

	public String getShare_url() {
        return this.share_url;
    }

    public String getSubject() {
        return this.subject;
    }

    public int getTime() {
        return this.time;
    }
    
    public boolean isAllow_share() {
		return allow_share;
	}

	public boolean isDirect_open() {
        return this.direct_open;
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

	public void setShare_image_url(String share_image_url) {
		this.share_image_url = share_image_url;
	}

	public void setShare_summary(String share_summary) {
		this.share_summary = share_summary;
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
     * Orders by descending time: a message with time 200 compared with one at 100 returns -1, so
     * it sorts first. Equal times return 0 whatever the other fields hold. another must not be
     * null, or getTime throws NullPointerException.
     */
    @Override
	public int compareTo(Message another) {
		if (getTime() > another.getTime()) {
    		return -1;
    	}else if(getTime() < another.getTime()) {
    		return 1;
    	} else {
    		return 0;
    	}
        
	}
}
