/*
 * Holds an amount, an enabled flag and a creator string in read-only properties; type is readable
 * only inside the class.
 */
package cn.briletia.dianping.model.event

class CreatorRecord(
    private val type: Int,
    val amount: Int,
    val enabled: Boolean,
    val creator: String,
)
