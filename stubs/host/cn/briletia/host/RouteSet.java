package cn.briletia.host;

/**
 * Stand-in for the app's own server (test scope): one part's routes. Each part adds its routes in
 * its own RouteSet file here and names the class in
 * src/test/resources/META-INF/services/cn.briletia.host.RouteSet, so HostServer.startAll() installs it.
 */
public interface RouteSet {
    void install(HostServer server);
}
