package cn.briletia.core.utils

import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

object GZipUtil {

    /**
     * 把字符串（UTF-8）压缩为 gzip 字节。
     */
    @JvmStatic
    fun compress(text: String): ByteArray {
        val out = ByteArrayOutputStream()
        GZIPOutputStream(out).use { it.write(text.toByteArray(Charsets.UTF_8)) }
        return out.toByteArray()
    }
}
