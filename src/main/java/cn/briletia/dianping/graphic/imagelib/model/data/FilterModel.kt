/*
 * Declares an empty type with no fields or methods.
 */
package cn.briletia.dianping.graphic.imagelib.model.data

class FilterModel {

}
