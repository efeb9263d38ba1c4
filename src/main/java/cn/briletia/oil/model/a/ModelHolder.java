/*
 * Declares a class with no fields or methods.
 */
package cn.briletia.oil.model.a;

public class ModelHolder {
}
