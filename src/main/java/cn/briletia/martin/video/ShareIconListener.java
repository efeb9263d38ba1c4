/*
 * Callbacks that a CustomVideoPlayer fires when its start or share control is clicked.
 */
package cn.briletia.martin.video;

public interface ShareIconListener {
    void onStartClick();

    void onShareClick();
}
