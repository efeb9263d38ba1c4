/*
 * Default status config for ApiJob: status messages on, loading dialog off, network-failure texts
 * for codes 21, 22, -1 and 3, and empty texts for 0, 1 and 2.
 */
package cn.briletia.common.net.api;

import cn.briletia.common.rx.dialog.DialogOptionsImpl;

public class NetworkErrorConfig extends DialogOptionsImpl {

    public NetworkErrorConfig() {
        super();
        setCancelable(true);
        setShowing(false);
        defaultFlag = false;
        putMessage(0, "");
        putMessage(1, "");
        putMessage(2, "");
        putMessage(21, "网络不可用，请检查网络连接");
        putMessage(22, "网络连接失败，请稍后重试");
        putMessage(-1, "网络连接失败，请稍后重试");
        putMessage(3, "网络连接失败，请稍后重试", false);
        autoDismiss = true;
    }

}
