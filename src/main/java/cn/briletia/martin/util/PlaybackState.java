package cn.briletia.martin.util;

/**
 * 页面状态的三个标记：paused（onPause 到 onResume 之间）、completed（onStop 到 onStart 之间）、
 * loading（onDestroy 之后）。
 */
public class PlaybackState {
    private boolean paused;
    private boolean completed;
    private boolean loading;

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean getCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
