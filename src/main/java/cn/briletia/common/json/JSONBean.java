package cn.briletia.common.json;

import java.io.Serializable;

/**
 * Marker interface for JSON beans
 */
public interface JSONBean extends Serializable {
}
