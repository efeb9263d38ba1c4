package cn.briletia.martin.util;

/**
 * 可暂停的页面：前台可见时 isPaused 为 false。
 */
public interface Pausable {
    boolean isPaused();
}
