/*
 * Wraps the list of main-page tabs in a serializable response whose equality and hash code rest
 * only on that list.
 */
package cn.briletia.finance.model.beans;

import java.io.Serializable;
import java.util.List;

//首页-TAB相关

public class FinanceMainPageTabListResponse implements Serializable {

    private static final long serialVersionUID = 8499869170630521357L;

    private List<FinanceMainPageTab> tabs;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FinanceMainPageTabListResponse that = (FinanceMainPageTabListResponse) o;

        // Two null lists count as equal; otherwise List.equals requires the same tabs in the same
        // order, each compared by FinanceMainPageTab.equals.
        return tabs != null ? tabs.equals(that.tabs) : that.tabs == null;

    }

    @Override
    public int hashCode() {
        return tabs != null ? tabs.hashCode() : 0;
    }

    public List<FinanceMainPageTab> getTabs() {
        return tabs;
    }

    public void setTabs(List<FinanceMainPageTab> tabs) {
        this.tabs = tabs;
    }
}
