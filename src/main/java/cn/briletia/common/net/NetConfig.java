package cn.briletia.common.net;

import android.util.SparseArray;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * 网络层配置：超时、缓存、API 主机，以及由应用在启动时接入的几个环节
 * （请求签名、session 刷新、401 错误码对应的处理者、cookie 保存通知）。
 */
public class NetConfig {
    private static final NetConfig instance = new NetConfig();

    /**
     * 处理一个 401 响应；返回 true 表示已处理，可以重发请求。
     */
    public interface ResponseResolver {
        boolean resolve(Route route, Response response);
    }

    /**
     * 为请求补上头部（签名、设备信息等）。
     */
    public interface RequestPreparer {
        void prepare(Request request, Request.Builder builder);
    }

    public interface SessionRefresher {
        boolean refreshSession();
    }

    public interface CookieListener {
        void onCookiesSaved(HttpUrl url, String cookies);
    }

    private long connectTimeout = 15000;
    private long readTimeout = 30000;
    private long writeTimeout = 30000;
    private String cacheDir = "http";
    private long cacheSize = 10 * 1024 * 1024;
    private int maxAuthAttempts = 3;
    private String apiHost = "";
    private final SparseArray<ResponseResolver> resolvers = new SparseArray<>();
    private RequestPreparer apiRequestPreparer;
    private RequestPreparer plainRequestPreparer;
    private SessionRefresher sessionRefresher;
    private CookieListener cookieListener;

    public static NetConfig getInstance() {
        return instance;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public NetConfig setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public NetConfig setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public long getWriteTimeout() {
        return writeTimeout;
    }

    public NetConfig setWriteTimeout(long writeTimeout) {
        this.writeTimeout = writeTimeout;
        return this;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public int getMaxAuthAttempts() {
        return maxAuthAttempts;
    }

    public String getApiHost() {
        return apiHost;
    }

    public NetConfig setApiHost(String apiHost) {
        this.apiHost = apiHost == null ? "" : apiHost;
        return this;
    }

    public synchronized ResponseResolver getResolver(int code) {
        return resolvers.get(code);
    }

    public synchronized NetConfig addResolver(int code, ResponseResolver resolver) {
        resolvers.put(code, resolver);
        return this;
    }

    public NetConfig setApiRequestPreparer(RequestPreparer preparer) {
        this.apiRequestPreparer = preparer;
        return this;
    }

    public NetConfig setPlainRequestPreparer(RequestPreparer preparer) {
        this.plainRequestPreparer = preparer;
        return this;
    }

    public NetConfig setSessionRefresher(SessionRefresher sessionRefresher) {
        this.sessionRefresher = sessionRefresher;
        return this;
    }

    public NetConfig setCookieListener(CookieListener cookieListener) {
        this.cookieListener = cookieListener;
        return this;
    }

    public void prepareApiRequest(Request request, Request.Builder builder) {
        if (apiRequestPreparer != null) {
            apiRequestPreparer.prepare(request, builder);
        }
    }

    public void preparePlainRequest(Request request, Request.Builder builder) {
        if (plainRequestPreparer != null) {
            plainRequestPreparer.prepare(request, builder);
        }
    }

    /**
     * 没有接入刷新者时返回 false（刷新失败）。
     */
    public boolean refreshSession() {
        return sessionRefresher != null && sessionRefresher.refreshSession();
    }

    public void onCookiesSaved(HttpUrl url, String cookies) {
        if (cookieListener != null) {
            cookieListener.onCookiesSaved(url, cookies);
        }
    }
}
