/*
 * Holds DataWrapper entries, wrapping raw values on the way in and unwrapping them on the way out,
 * so callers handle plain T while each slot keeps its wrapper.
 */
package cn.briletia.martin.adapter.refreshable;

import java.util.ArrayList;
import java.util.List;

public class DataWrapperList<T> extends ArrayList<DataWrapper<T>> {

  /**
   * Wraps each element, in list order, into a new list sized to the input; a null list throws.
   */
  public static <E> List<DataWrapper<E>> wrapper(List<E> list) {
    List<DataWrapper<E>> result = new ArrayList<DataWrapper<E>>(list.size());
    for (E object : list) {
      result.add(new DataWrapper<E>(object));
    }
    return result;
  }

  public boolean addAllData(int index, List<T> list) {
    return addAll(index, wrapper(list));
  }

  public boolean addAllData(List<T> list) {
    return addAll(wrapper(list));
  }

  public boolean addData(T object) {
    return super.add(new DataWrapper<T>(object));
  }

  public T getData(int location) {
    DataWrapper<T> wrapper = super.get(location);
    if (wrapper == null) {
      return null;
    }
    return wrapper.getData();
  }

  /**
   * An existing wrapper is updated in place with changeType, and only a null slot gets a fresh
   * wrapper; the value passed in is returned, not the old one.
   */
  public T setData(int location, T object, boolean changeType) {
    DataWrapper<T> wrapper = super.get(location);
    if (wrapper == null) {
      super.set(location, new DataWrapper<T>(object));
    } else {
      wrapper.setData(object, changeType);
    }
    return object;
  }
}
