package cn.briletia.martin.widget.wheel.item;

/**
 * An entry of a wheel: the text the wheel shows for it.
 */
public interface WheelItem {
    String getDisplayText();
}
