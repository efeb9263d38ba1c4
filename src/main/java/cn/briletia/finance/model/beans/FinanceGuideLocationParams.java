/*
 * Stores the positions used to lay out each step of a four-step guide overlay: a base line and
 * hollow height for steps 1 to 3, and a circle for step 4. It is a plain holder with no logic; all
 * nine ints start at 0 and no setter checks its value. It defines no equals or hashCode, so two
 * instances holding the same numbers are still unequal.
 */
package cn.briletia.finance.model.beans;

import java.io.Serializable;

/**
 * Finance引导页不同步骤下控件layout相关定位参数
 */
public class FinanceGuideLocationParams implements Serializable {
    private int step1BaseLine;//指引文案以该参数为基准定位
    private int step1HollowViewHeight;//进入定期理财图标与蒙层透明区域的高度
    /**
     * Steps 2 and 3 each keep the same base line and height pair as step 1, in their own fields.
     */
    private int step2BaseLine;
    private int step2HollowViewHeight;
    private int step3BaseLine;
    private int step3HollowViewHeight;
    /**
     * The centre and radius describe one circle: a centre of (100, 200) with radius 40 covers x
     * from 60 to 140 and y from 160 to 240.
     */
    private int step4CenterX;//步骤4透明圆的圆心x坐标
    private int step4CenterY;//步骤4透明圆的圆心y坐标
    private int step4Radius;//步骤4透明圆的圆心半径

    public int getStep1BaseLine() {
        return step1BaseLine;
    }

    public int getStep1HollowViewHeight() {
        return step1HollowViewHeight;
    }

    public int getStep2BaseLine() {
        return step2BaseLine;
    }

    public int getStep2HollowViewHeight() {
        return step2HollowViewHeight;
    }

    public int getStep3BaseLine() {
        return step3BaseLine;
    }

    public int getStep3HollowViewHeight() {
        return step3HollowViewHeight;
    }

    public int getStep4CenterX() {
        return step4CenterX;
    }

    public int getStep4CenterY() {
        return step4CenterY;
    }

    public int getStep4Radius() {
        return step4Radius;
    }

    public void setStep1BaseLine(int step1BaseLine) {
        this.step1BaseLine = step1BaseLine;
    }

    public void setStep1HollowViewHeight(int step1HollowViewHeight) {
        this.step1HollowViewHeight = step1HollowViewHeight;
    }

    public void setStep2BaseLine(int step2BaseLine) {
        this.step2BaseLine = step2BaseLine;
    }

    public void setStep2HollowViewHeight(int step2HollowViewHeight) {
        this.step2HollowViewHeight = step2HollowViewHeight;
    }

    public void setStep3BaseLine(int step3BaseLine) {
        this.step3BaseLine = step3BaseLine;
    }

    public void setStep3HollowViewHeight(int step3HollowViewHeight) {
        this.step3HollowViewHeight = step3HollowViewHeight;
    }

    public void setStep4CenterX(int step4CenterX) {
        this.step4CenterX = step4CenterX;
    }

    public void setStep4CenterY(int step4CenterY) {
        this.step4CenterY = step4CenterY;
    }

    public void setStep4Radius(int step4Radius) {
        this.step4Radius = step4Radius;
    }
}
