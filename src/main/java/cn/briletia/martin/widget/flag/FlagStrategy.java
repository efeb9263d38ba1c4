/*
 * Decides whether a flag is shown, updating that state from timestamps or explicit values.
 */
package cn.briletia.martin.widget.flag;

/**
 * <p>根据标记逻辑进行数据的初始化或者更新</p>
 */
public interface FlagStrategy {

    boolean setFlag(Object... flag);

    boolean isVisible();

    boolean hide();

    void setFlagName(String flagName);
}
