package cn.briletia.martin.activity.web.callback;

/**
 * 视频网页的 presenter：除了网页的回调，页面加载好后去掉盖在网页上的封面。
 */
public interface WebPresenterCallback extends PresenterContract {
    void hideMask();
}
