package cn.briletia.host;

import cn.briletia.martin.util.AppConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ServiceLoader;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the app's own server (test scope; the real one can't be had). An HTTP server on
 * loopback that keeps what the app sends in a {@link Store} and answers from it, in the JSON the
 * app's beans parse. Nothing is canned: data comes from the calls and from the run's input
 * (Store.load / a seed file named by the system property martin.host.seed).
 *
 * <pre>
 *   HostServer host = HostServer.startAll();   // every RouteSet listed in META-INF/services
 *   ... the app's requests now go to host.baseUrl() (AppConfig reads martin.api.base) ...
 *   host.stop();
 * </pre>
 */
public class HostServer {

    /** Path under which the API answers; the app signs paths without it (AppConfig.getApiPathPrefix). */
    public static final String BASE_PATH = "/rest";

    private final MockWebServer server = new MockWebServer();
    private final Store store = new Store();
    private final List<Route> routes = new ArrayList<>();
    private final List<HostRequest> received = Collections.synchronizedList(new ArrayList<HostRequest>());
    private final List<String> answered = new ArrayList<>();
    private String previousBase;
    private String previousUploadBase;
    private boolean requireSignature;

    private static class Route {
        final String method;
        final String[] segments;
        final Handler handler;
        final int params;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = pattern.split("/");
            this.handler = handler;
            int n = 0;
            for (String s : segments) {
                if (s.startsWith("{")) {
                    n++;
                }
            }
            this.params = n;
        }

        boolean matches(HostRequest request) {
            if (!method.equals(request.method)) {
                return false;
            }
            String[] parts = request.path.split("/");
            if (parts.length != segments.length) {
                return false;
            }
            for (int i = 0; i < parts.length; i++) {
                if (!segments[i].startsWith("{") && !segments[i].equals(parts[i])) {
                    return false;
                }
            }
            for (int i = 0; i < parts.length; i++) {
                if (segments[i].startsWith("{")) {
                    request.pathParams.put(segments[i].substring(1, segments[i].length() - 1), parts[i]);
                }
            }
            return true;
        }
    }

    public static HostServer start(RouteSet... sets) throws IOException {
        HostServer host = new HostServer();
        for (RouteSet set : sets) {
            set.install(host);
        }
        host.startServer();
        return host;
    }

    /** Starts with every RouteSet named in META-INF/services/cn.briletia.host.RouteSet. */
    public static HostServer startAll() throws IOException {
        HostServer host = new HostServer();
        for (RouteSet set : ServiceLoader.load(RouteSet.class)) {
            set.install(host);
        }
        host.startServer();
        return host;
    }

    private void startServer() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest recorded) {
                return HostServer.this.dispatch(recorded);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // a seed names what this server serves (images) under ${host}
        store.setHost(server.url("/").toString().replaceAll("/$", ""));
        String seed = System.getProperty("martin.host.seed");
        if (seed != null && !seed.isEmpty()) {
            store.loadFile(java.nio.file.Paths.get(seed));
        }
        previousBase = System.getProperty(AppConfig.KEY_API_BASE);
        System.setProperty(AppConfig.KEY_API_BASE, baseUrl());
        // the image cloud the app uploads photos to (ImageUploader) answers here too (ScanRoutes)
        previousUploadBase = System.getProperty(AppConfig.KEY_IMAGE_UPLOAD_BASE);
        System.setProperty(AppConfig.KEY_IMAGE_UPLOAD_BASE, baseUrl() + ScanRoutes.UPLOAD_PATH);
        // the ad layer's server (NebulaeRetrofitClient) answers here too (CommonRoutes)
        System.setProperty("nebulae.api.base", baseUrl() + "/");
    }

    public void stop() throws IOException {
        if (previousBase == null) {
            System.clearProperty(AppConfig.KEY_API_BASE);
        } else {
            System.setProperty(AppConfig.KEY_API_BASE, previousBase);
        }
        if (previousUploadBase == null) {
            System.clearProperty(AppConfig.KEY_IMAGE_UPLOAD_BASE);
        } else {
            System.setProperty(AppConfig.KEY_IMAGE_UPLOAD_BASE, previousUploadBase);
        }
        server.shutdown();
    }

    /** The base URL the app is pointed at, e.g. http://127.0.0.1:41234/rest */
    public String baseUrl() {
        String url = server.url(BASE_PATH).toString();
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public Store store() {
        return store;
    }

    /**
     * From now on every call must carry the app's signatures (Authorization and X-Satel-Authorization,
     * see {@link Signatures}), not only those the app signs; an unsigned or wrongly signed call gets
     * 403 with code 403.
     */
    public HostServer requireSignature() {
        requireSignature = true;
        return this;
    }

    /** Registers a route; "{name}" segments become path parameters. */
    public synchronized HostServer on(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
        return this;
    }

    /** Every call received so far, in order. */
    public List<HostRequest> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The calls answered since the last look (method, path, status), oldest first. */
    public List<String> takeAnswered() {
        synchronized (answered) {
            List<String> calls = new ArrayList<>(answered);
            answered.clear();
            return calls;
        }
    }

    private MockResponse dispatch(RecordedRequest recorded) {
        HostRequest request = new HostRequest(recorded, BASE_PATH);
        received.add(request);
        // a call the app signs carries the signer's X-Briletia-Version with its signatures
        if ((requireSignature || recorded.getHeader("X-Briletia-Version") != null) && !Signatures.valid(recorded, BASE_PATH)) {
            HostResponse refused = HostResponse.error(403, 403, "签名错误");
            return new MockResponse().setResponseCode(refused.status)
                    .setHeader("Content-Type", "application/json; charset=utf-8")
                    .setBody(refused.body);
        }
        Route best = null;
        synchronized (this) {
            for (Route route : routes) {
                HostRequest probe = new HostRequest(recorded, BASE_PATH, request);
                if (route.matches(probe) && (best == null || route.params < best.params)) {
                    best = route;
                }
            }
        }
        HostResponse response;
        if (AccountRoutes.sessionExpired(store, request)) {
            response = HostResponse.error(401, AccountRoutes.CODE_SESSION_EXPIRED, "登录已过期");
        } else if (best == null) {
            response = HostResponse.notFound("no route for " + request.method + " " + request.path);
        } else {
            best.matches(request);
            try {
                response = best.handler.handle(request);
            } catch (RuntimeException e) {
                response = HostResponse.badRequest(String.valueOf(e));
            }
        }
        MockResponse mock = new MockResponse().setResponseCode(response.status)
                .setHeader("Content-Type", response.contentType);
        if (response.bytes != null) {
            mock.setBody(new okio.Buffer().write(response.bytes));
        } else {
            mock.setBody(response.body);
        }
        for (String[] header : response.headers) {
            mock.addHeader(header[0], header[1]);
        }
        synchronized (answered) {
            answered.add(request.method + " " + request.path + " " + response.status);
        }
        return mock;
    }
}
