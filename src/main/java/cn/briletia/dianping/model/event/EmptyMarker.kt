/*
 * Declares a class with no properties or members, so its instances carry no data.
 */
package cn.briletia.dianping.model.event

class EmptyMarker
