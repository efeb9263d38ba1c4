/*
 * Holds one int, fixed at construction and readable only through getValue.
 */
package cn.briletia.martin.nav.model;

public class ValueHolder {
    private int value;
    public ValueHolder(int value){
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
