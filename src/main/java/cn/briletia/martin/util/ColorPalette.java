package cn.briletia.martin.util;

/**
 * 服务端下发的颜色序号（违章状态、订单状态、优惠券）对应的显示颜色。
 * 序号越界时用第一个（灰色）。
 */
public class ColorPalette {
    // 0 灰, 1 红, 2 绿, 3 橙, 4 蓝
    private static final int[] COLORS = {0xFF999999, 0xFFE84B3A, 0xFF3DB866, 0xFFFF9900, 0xFF3B8FE6};

    public static int getPaletteColor(int index) {
        return index >= 0 && index < COLORS.length ? COLORS[index] : COLORS[0];
    }
}
