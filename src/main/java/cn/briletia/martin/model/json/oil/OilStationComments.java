/*
 * Wraps a list of station comments with a separate total; comment_count is stored as given and is
 * not derived from the list's size.
 */
package cn.briletia.martin.model.json.oil;

import java.io.Serializable;
import java.util.ArrayList;

public class OilStationComments implements Serializable {
    private static final long serialVersionUID = 4548011440096409252L;

    private int comment_count;
    private ArrayList<OilStationComment> comments;

    public int getComment_count() {
        return comment_count;
    }

    public ArrayList<OilStationComment> getComments() {
        return comments;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public void setComments(ArrayList<OilStationComment> comments) {
        this.comments = comments;
    }

}
