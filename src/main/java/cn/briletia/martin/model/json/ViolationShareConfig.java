/*
 * Groups two lists of share settings and offers a lookup that picks one entrance setting by its
 * position number.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;
import java.util.List;

public class ViolationShareConfig implements Serializable {
    private List<ViolationShareEntranceConfig> entrance_share_configs;
    private List<ViolationListShareConfig> list_share_configs;

    /**
     * Scans entrance_share_configs in list order and returns the first entry whose position equals
     * the argument. It returns null when the list is null or nothing matches. With positions [2,
     * 5, 2], asking for 2 returns the first entry.
     */
    public ViolationShareEntranceConfig findViolationShareEntranceConfigByEntrancePosition(int position) {
        if (this.entrance_share_configs == null) {
            return null;
        }
        for (ViolationShareEntranceConfig c : this.entrance_share_configs) {
            if (c.getPosition() == position) {
                return c;
            }
        }
        return null;
    }

    public List<ViolationShareEntranceConfig> getEntrance_share_configs() {
        return this.entrance_share_configs;
    }

    public List<ViolationListShareConfig> getList_share_configs() {
        return this.list_share_configs;
    }

    public void setEntrance_share_configs(List<ViolationShareEntranceConfig> configs) {
        this.entrance_share_configs = configs;
    }

    public void setList_share_configs(List<ViolationListShareConfig> configs) {
        this.list_share_configs = configs;
    }
}
