/*
 * Maps integer style codes to ad layout constants, each keeping its code in value.
 */
package cn.briletia.ad.model

enum class SatelLinkAdStyle(val value: Int) {
    NONE(-1), BIG_PIC_TEXT(1), MULTI_PIC_TEXT(2), LEFT_IMAGE_RIGHT_TEXT(3), PURE_PIC(4), VIDEO(7);

    companion object {
        /**
         * -1 also falls into else, so fromValue(-1) gives PURE_PIC rather than NONE, and
         * fromValue(5) gives PURE_PIC too.
         */
        fun fromValue(value: Int): SatelLinkAdStyle{
            return when(value){
                1 -> BIG_PIC_TEXT
                2 -> MULTI_PIC_TEXT
                3 -> LEFT_IMAGE_RIGHT_TEXT
                4 -> PURE_PIC
                7 -> VIDEO
                // Unknown values fall back to PURE_PIC
                else -> PURE_PIC
            }
        }
    }
}
