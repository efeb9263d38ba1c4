package cn.briletia.host;

/**
 * Stand-in for the app's own server (test scope): answers one routed call.
 */
public interface Handler {
    HostResponse handle(HostRequest request);
}
