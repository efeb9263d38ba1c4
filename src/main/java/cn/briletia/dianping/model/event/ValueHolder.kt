/*
 * Wraps one read-only Int; as a plain class, two instances compare equal only by reference.
 */
package cn.briletia.dianping.model.event

class ValueHolder(val value: Int)
