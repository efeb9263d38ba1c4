/*
 * JSON bean that holds an indexed list, with add, get and element-class access.
 */
package cn.briletia.common.json;

public interface JSONArrayBean extends JSONBean {
    boolean add(JSONBean bean);

    Object get(int index);

    Class getGenericClass();
}
