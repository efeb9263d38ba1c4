package cn.briletia.core.cjs.provider

import cn.briletia.core.base.provider.BaseAdProvider
import cn.briletia.core.listener.NativeExpressListener

/**
 * 穿山甲原生模板广告；视频事件交给最近一次请求的监听者。
 */
abstract class CsjProviderNativeExpress : BaseAdProvider() {
    companion object {
        var mListener: NativeExpressListener = object : NativeExpressListener {}
    }
}
