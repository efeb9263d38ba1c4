package cn.briletia.martin.model.json.mainpage;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 首页活动按 order 从小到大排列，order 相同的先开始的在前
 */
class EventComparator implements Comparator<Event>, Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    public int compare(Event lhs, Event rhs) {
        if (lhs.getOrder() != rhs.getOrder()) {
            return lhs.getOrder() < rhs.getOrder() ? -1 : 1;
        }
        return Integer.compare(lhs.getStart_time(), rhs.getStart_time());
    }
}
