package cn.briletia.common.net.task;

/**
 * Work that runs to its end on the calling thread and tells whether it succeeded.
 */
public interface BackgroundTask {
    boolean execute();
}
