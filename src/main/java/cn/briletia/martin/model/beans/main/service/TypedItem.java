package cn.briletia.martin.model.beans.main.service;

/**
 * 混排列表中的一项，按 getType 区分种类
 */
public interface TypedItem {
    int getType();
}
