/*
 * Returns the app's channel name, read once from the APK by WalleChannelReader, else from the
 * UMENG_CHANNEL manifest meta-data, else a fixed default, so callers never get null; the result is
 * cached in a static field.
 */
package cn.briletia.common.util;

import androidx.annotation.NonNull;

import com.meituan.android.walle.WalleChannelReader;

import cn.briletia.common.AppContext;

/**
 * 读取渠道<br/>
 * Walle提供了一种在打包过程中快速向子渠道包添加和删除少量数据的方式。<br/>
 */
public class ChannelReader {

    private static String channel;

    @NonNull
    public static String getChannel() {
        if (channel == null) {
            synchronized (ChannelReader.class) {
                if (channel == null) {
                    channel = readChannelFromApk();
                }
                // A blank result from the APK falls through to the meta-data and then to the fixed
                // default, all under the class lock.
                if (StringUtils.isBlank(channel)) {
                    channel = AppInfoUtils.getMetaData(AppContext.getContext(), "UMENG_CHANNEL");
                }

                if (StringUtils.isBlank(channel)) {
                    channel = "WeicheNewTest";  // 给一个默认值
                }
            }
        }
        return channel;
    }

    private static String readChannelFromApk() {
        long startTime = System.currentTimeMillis();
        String channel = WalleChannelReader.getChannel(AppContext.getContext());
        Logger.infoWithTag("ChannelReader", "reading channel cost time:" + (System.currentTimeMillis() - startTime) + "ms");
        return channel;
    }
}
