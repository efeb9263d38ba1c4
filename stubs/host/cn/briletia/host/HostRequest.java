package cn.briletia.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the app's own server (test scope): one call as the server sees it: method, path
 * (without the base path), path parameters of the matched route, query and form values, JSON body.
 */
public class HostRequest {
    public final String method;
    public final String path;
    public final Map<String, String> pathParams = new LinkedHashMap<>();
    public final Map<String, String> query = new LinkedHashMap<>();
    public final Map<String, String> form = new LinkedHashMap<>();
    public final String body;
    public final RecordedRequest recorded;

    // a copy for trying a route, without reading the body again
    HostRequest(RecordedRequest recorded, String basePath, HostRequest read) {
        this.recorded = recorded;
        this.method = read.method;
        this.path = read.path;
        this.body = read.body;
        this.query.putAll(read.query);
        this.form.putAll(read.form);
    }

    HostRequest(RecordedRequest recorded, String basePath) {
        this.recorded = recorded;
        this.method = recorded.getMethod();
        HttpUrl url = recorded.getRequestUrl();
        String p = url.encodedPath();
        if (basePath.length() > 0 && p.startsWith(basePath)) {
            p = p.substring(basePath.length());
        }
        this.path = p.isEmpty() ? "/" : p;
        for (String name : url.queryParameterNames()) {
            query.put(name, url.queryParameter(name));
        }
        this.body = recorded.getBody().clone().readUtf8();
        String type = recorded.getHeader("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : body.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                form.put(decode(key), decode(value));
            }
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** A value from the path, the form or the query, in that order; null when absent. */
    public String param(String name) {
        if (pathParams.containsKey(name)) {
            return pathParams.get(name);
        }
        if (form.containsKey(name)) {
            return form.get(name);
        }
        return query.get(name);
    }

    public int intParam(String name, int defaultValue) {
        String value = param(name);
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }
        return Integer.parseInt(value);
    }

    public String header(String name) {
        return recorded.getHeader(name);
    }

    public JsonElement json() {
        return JsonParser.parseString(body.isEmpty() ? "null" : body);
    }
}
