/*
 * Empty class with no fields or methods; carries no data.
 */
package cn.briletia.newcar.model.condition;

public class NoOpModel {
}
