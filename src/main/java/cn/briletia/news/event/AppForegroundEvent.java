package cn.briletia.news.event;

/**
 * 应用从后台回到前台时发出；带着在后台停留的毫秒数。
 */
public class AppForegroundEvent {

    private final long backgroundDuration;

    public AppForegroundEvent(long backgroundDuration) {
        this.backgroundDuration = backgroundDuration;
    }

    public long getBackgroundDuration() {
        return backgroundDuration;
    }
}
