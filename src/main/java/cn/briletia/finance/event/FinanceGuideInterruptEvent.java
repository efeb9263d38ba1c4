package cn.briletia.finance.event;

/**
 * 理财首页的引导不要再弹出（页面已离开或被别的页面盖住）。
 */
public class FinanceGuideInterruptEvent {
}
