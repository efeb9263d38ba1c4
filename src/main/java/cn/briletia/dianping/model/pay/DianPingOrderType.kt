package cn.briletia.dianping.model.pay

// the constructor value is not kept; lookup goes through fromValue
enum class DianPingOrderType(type: Int) {
    TYPE_NORMAL(0),
    TYPE_TUANGOU(1),
    TYPE_TEJIA(2),
    TYPE_YAOXIN(3);

    companion object TypeLookup {
        /**
         * An unknown type falls back to TYPE_NORMAL, so a bad value cannot be told apart from 0.
         */
        fun fromValue(type: Int): DianPingOrderType {
            return when (type) {
                0 -> TYPE_NORMAL
                1 -> TYPE_TUANGOU
                2 -> TYPE_TEJIA
                3 -> TYPE_YAOXIN
                else -> TYPE_NORMAL
            }
        }
    }

}
