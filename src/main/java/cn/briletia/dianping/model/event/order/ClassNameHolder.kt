/*
 * Carries one read-only string; as a plain class, equality is by reference.
 */
package cn.briletia.dianping.model.event.order

class ClassNameHolder(val localClassName: String)
