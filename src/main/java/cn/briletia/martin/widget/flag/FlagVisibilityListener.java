/*
 * Receives the new visibility each time a flag view detects that it changed.
 */
package cn.briletia.martin.widget.flag;

/**
 * <p>标记Flag显隐发生变化后通知</p>
 */
public interface FlagVisibilityListener {

    void onVisibilityChanged(boolean visible);
}
