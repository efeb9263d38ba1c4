/*
 * Downloads a URL into the file at DownloadApkUtil.mLastFilePath, switching to the main dispatcher
 * for every notify call. The body is streamed into the file, progress is reported in steps, and
 * each run ends in either notifyComplete with the callback or notifyError.
 */
package cn.briletia.core.nebulae.util.download

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun downloadApkFile(url: String, callBack: DownloadApkUtil.DownloadCallBack) {
    withContext(Dispatchers.Main) {
        notifyPrepare()
    }

    val file = File(DownloadApkUtil.mLastFilePath)
    // This call sits outside the try, so its exceptions reach the caller instead of notifyError.
    file.createNewFile()

    try {
        val response = DownloadApiService.getInstance().downloadFile(url).execute()
        val body = response.body()

        if (response.isSuccessful) {
            if (body != null) {
                var inputStream: InputStream? = null
                var output: OutputStream? = null
                try {
                    inputStream = body.byteStream()
                    output = FileOutputStream(file)
                    //循环写入本地
                    val total = body.contentLength()
                    val bytes = ByteArray(8024)
                    var length: Int
                    var downLoadPercent: Int//已下载的百分比
                    var sumTotalLength: Long = 0
                    var loadProgressValue = 0 //下载进度

                    while (inputStream.read(bytes).also { length = it } != -1) {
                        output.write(bytes, 0, length)
                        //每读一次，总长就加上读取的长度，每次读取的时候自动移到下次读的开头
                        sumTotalLength += length
                        downLoadPercent = (100 * sumTotalLength / total).toInt()
                        // Reports only when the percent passes the last reported value by more
                        // than ten. With a total of 1,000,000 bytes, 110,000 bytes gives 11 and is
                        // reported, and the next report needs more than 21.
                        if (downLoadPercent > loadProgressValue + 10
                        ) {
                            loadProgressValue = downLoadPercent
                            withContext(Dispatchers.Main) {
                                notifyProgress(loadProgressValue)
                            }
                        }

                    }
                    withContext(Dispatchers.Main) {
                        notifyComplete(callBack)
                    }
                    // Returning skips the delete and error below, and finally still closes both
                    // streams.
                    return
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    inputStream?.close()
                    output?.close()
                }
            }
        }
        // Reached on a failed status, a null body or a copy exception, so the partial file is
        // removed before the error is reported.
        file.delete()
        withContext(Dispatchers.Main) {
            notifyError()
        }
    } catch (e: Exception) {
        e.printStackTrace()
        withContext(Dispatchers.Main) {
            notifyError()
        }
    }
}
