/*
 * Gives a list of Segment objects its own concrete type, adding no members.
 */
package cn.briletia.martin.model.beans.life.onroad;

import java.util.ArrayList;

public class SegmentList extends ArrayList<Segment> {

}
