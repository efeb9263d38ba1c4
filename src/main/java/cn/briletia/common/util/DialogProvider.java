/*
 * Generic supplier whose single method returns a value of type T.
 */
package cn.briletia.common.util;

public interface DialogProvider<T> {
    T get();
}
