/*
 * Contract for a condition that a tab check can ask whether it holds.
 */
package cn.briletia.martin.mvp.presenter.tabs;

public interface TabCondition {
    boolean isSatisfied();
}
