package cn.briletia.newcar.model.condition;

/**
 * 当历史车型改变
 */
public class HistoryChangedEvent {
}
