/*
 * Declares a model class that has no fields or behaviour of its own.
 */
package cn.briletia.dianping.graphic.imagelib.model.data;

public class EmptyModel {
}
