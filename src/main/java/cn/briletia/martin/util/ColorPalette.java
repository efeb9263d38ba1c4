package cn.briletia.martin.util;

/**
 * 服务端按序号指定的颜色（订单、优惠券、违章状态文字）；未知序号用第一个（灰）。
 */
public class ColorPalette {
    private static final int[] COLORS = {
            0xFF999999, // 0 灰：一般状态
            0xFF00B36E, // 1 绿：成功、可用
            0xFFFF5A5A, // 2 红：失败、待处理
            0xFFFF9500, // 3 橙：进行中
            0xFF3D8BFF, // 4 蓝：提示
            0xFF333333, // 5 深灰：正文
    };

    public static int getPaletteColor(int index) {
        return index >= 0 && index < COLORS.length ? COLORS[index] : COLORS[0];
    }
}
