/*
 * A list of Segment that adds nothing to ArrayList. Because it is a concrete subclass, its element
 * type is kept in its generic superclass.
 */
package cn.briletia.martin.model.json;

import java.util.ArrayList;

public class SegmentList extends ArrayList<Segment> {

}
