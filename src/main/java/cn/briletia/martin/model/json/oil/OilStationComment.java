/*
 * Holds one user comment on a fuel station: text, id, creation time, author name and avatar url,
 * plus three status constants.
 */
package cn.briletia.martin.model.json.oil;

import java.io.Serializable;

public class OilStationComment implements Serializable {
	/**
	 * Status codes kept as constants; no member of this class reads them, and OilStation stores
	 * user_comment_status as a plain int with no check against them.
	 */
	public static final int HAS_COMMENTED = -1;
	public static final int CAN_COMMENT = 1;
	public static final int NO_OIL_ORDER = 0;

	private static final long serialVersionUID = 3422751435410980201L;
    private String comment;
    private int comment_id;
    /**
     * Returned as stored, with no unit conversion.
     */
    private int create_time;
    private String head_image_url;
    private String name;

    public String getComment() {
        return comment;
    }

    public int getComment_id() {
        return comment_id;
    }

    public int getCreate_time() {
        return create_time;
    }

    public String getHead_image_url() {
        return head_image_url;
    }

    public String getName() {
        return name;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setComment_id(int comment_id) {
        this.comment_id = comment_id;
    }

    public void setCreate_time(int create_time) {
        this.create_time = create_time;
    }

    public void setHead_image_url(String head_image_url) {
        this.head_image_url = head_image_url;
    }

    public void setName(String name) {
        this.name = name;
    }
}
