package cn.briletia.martin.activity.web;

import java.io.Serializable;

/**
 * 开发者工具里“测试网页”填写的数据：打开的网址、要注入的 JS 地址、WebView 的缓存模式
 */
public class WebTestData implements Serializable {
    public String mTestUrl;
    public String mTestInjectedJsUrl;
    public int mTestCacheMode;
}
