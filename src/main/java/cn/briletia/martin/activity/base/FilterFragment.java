/*
 * Broadcasts a chosen DropDownMenu item to every registered Observer through a private Observable.
 */
package cn.briletia.martin.activity.base;

import cn.briletia.martin.widget.DropDownMenu;

import java.util.Observable;
import java.util.Observer;

public abstract class FilterFragment extends BaseFragment {
    private class FilterObservable extends Observable {
        public void notifyFilter(DropDownMenu.NamedItem filter) {
            // Observable sends nothing unless it is marked changed first.
            setChanged();
            notifyObservers(filter);
        }
    }
    
    private FilterObservable filterObservable = new FilterObservable();
    
    public void notifyFilterChanged(DropDownMenu.NamedItem filter) {
        filterObservable.notifyFilter(filter);
    }
    
    public void addFilterObserver(Observer observer) {
        filterObservable.addObserver(observer);
    }
}
