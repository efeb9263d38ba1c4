/*
 * Builds an OkHttp Request while keeping its own copy of the URL, method, body, form fields and
 * query parameters, which build() combines. Query parameters are appended to the URL sorted by
 * name. Form fields become a form body for methods that permit one. The request tag is set to the
 * URL plus a hash of the body. The use*Method variants only record the method for build(), while
 * get, head, post, put, patch and delete also pass it to the superclass at once.
 */
package cn.briletia.common.net.api;

import androidx.annotation.NonNull;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.AppInfoUtils;
import cn.briletia.common.util.CodecUtils2;
import cn.briletia.common.util.Logger;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.internal.http.HttpMethod;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;

public class ApiRequestBuilder extends Request.Builder {
    /**
     * Read once when the class loads and shared by all builders; the IMEI, by contrast, is read on
     * each addDeviceHeaders call.
     */
    public static String deviceImsi = AppInfoUtils.getImsi(AppContext.getContext());
    private HttpUrl url;
    private String method;
    private RequestBody body;
    /**
     * Identity maps compare names by reference. Adding one name twice as two distinct String
     * objects keeps both entries and emits the parameter twice, while reusing the same String
     * instance overwrites the earlier value.
     */
    private Map<String, String> formFields = new IdentityHashMap<>();
    private Map<String, String> queryParams = new IdentityHashMap<>();

    @NonNull
    private String bodyHash() {
        String s;
        try {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            byte[] data = buffer.readByteArray(body.contentLength());
            s = CodecUtils2.md5Bytes(data) + CodecUtils2.sha1Bytes(data);
        } catch (IOException e) {
            s = "" + System.currentTimeMillis();
            e.printStackTrace();
            Logger.error("An IOException was found during get RequestBody hash() \n" + e.getMessage());
        }
        return s;
    }

    private String getTagUrl() {
        String t = url.toString();
        // Without a body the tag is the bare URL. With one, a POST to ".../list" is tagged
        // ".../list?mBody=" followed by the two hashes.
        if (body != null) {
            String s = bodyHash();
            t = url.toString() + "?mBody=" + s;
        }
        return t;
    }

    public ApiRequestBuilder useDeleteMethod() {
        method = "DELETE";
        return this;
    }

    public ApiRequestBuilder addFormValue(String name, Object value) {
        if (name != null && value != null) {
            // The value is converted with string concatenation, so any object goes through
            // toString. A null name or value is dropped silently.
            formFields.put(name, value + "");
        }
        return this;
    }

    @Override
    public Request build() {
        if (url == null) {
            throw new IllegalArgumentException("mUrl == null");
        } else if (method == null) {
            throw new IllegalArgumentException("mMethod == null");
        } else if (method.length() == 0) {
            throw new IllegalArgumentException("mMethod.length() == 0");
        }
        // Keys are sorted so the URL, and therefore the tag, does not depend on insertion order.
        // For example, b=2 added before a=1 is appended as a=1&b=2, after any query already in the
        // URL.
        if (!queryParams.isEmpty()) {
            HttpUrl.Builder b = url.newBuilder();
            List<String> keys = new ArrayList<>();
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                keys.add(entry.getKey());
            }
            Collections.sort(keys);
            for (String key : keys) {
                b.addQueryParameter(key, queryParams.get(key));
            }

            url = b.build();
            // Pushes the extended URL to the superclass, which otherwise keeps the one set by
            // url().
            super.url(url);

        }

        // For GET and HEAD this branch is skipped, so form fields are ignored and the superclass
        // keeps the method from get() or head(), or its own GET default.
        if (HttpMethod.permitsRequestBody(method)) {
            if (formFields.isEmpty()) {
                // POST, PUT and PATCH with nothing to send get an empty body, since OkHttp
                // requires one for them. DELETE permits a body but does not require one, so it is
                // left without.
                if (body == null && HttpMethod.requiresRequestBody(method)) {
                    body = RequestBody.create(null, new byte[0]);
                }
            } else if (body == null) {
                FormBody.Builder b = new FormBody.Builder();
                for (Map.Entry<String, String> entry : formFields.entrySet()) {
                    b.add(entry.getKey(), entry.getValue());
                }
                body = b.build();
            } else {
                // Form fields and an explicit body cannot be combined.
                throw new IllegalStateException("method " + method + " too much request body");
            }
            super.method(method, body);
        }
        // Computed after the body is settled, so the hash also covers bodies built from form
        // fields.
        tag(getTagUrl());

        return super.build();
    }

    public ApiRequestBuilder addFormField(String name, String value) {
        if (name != null && value != null) {
            formFields.put(name, value);
        }
        return this;
    }

    public ApiRequestBuilder addDeviceHeaders() {
        String imei = AppInfoUtils.getImei(AppContext.getContext());
        // A missing IMEI or IMSI becomes an empty header value rather than an omitted header.
        addHeader("X-Briletia-Imei", imei == null ? "" : imei);
        addHeader("X-Briletia-Imsi", deviceImsi == null ? "" : deviceImsi);
        return this;
    }

    public ApiRequestBuilder addQueryValue(String name, Object value) {
        if (name != null && value != null) {
            queryParams.put(name, value + "");
        }
        return this;
    }

    public ApiRequestBuilder addQueryParam(String name, String value) {
        if (name != null && value != null) {
            queryParams.put(name, value);
        }
        return this;
    }

    @Override
    public ApiRequestBuilder delete(RequestBody body) {
        method = "DELETE";
        this.body = body;
        super.delete(body);
        return this;
    }

    /**
     * Stores the method and passes it to super at once, since build() passes it to super only for
     * methods that go through the body branch above.
     */
    @Override
    public ApiRequestBuilder get() {
        method = "GET";
        super.get();
        return this;
    }

    @Override
    public ApiRequestBuilder head() {
        method = "HEAD";
        super.head();
        return this;
    }

    public ApiRequestBuilder usePatchMethod() {
        method = "PATCH";
        return this;
    }

    @Override
    public ApiRequestBuilder patch(RequestBody body) {
        method = "PATCH";
        this.body = body;
        super.patch(body);
        return this;
    }

    public ApiRequestBuilder usePostMethod() {
        method = "POST";
        return this;
    }

    @Override
    public ApiRequestBuilder post(RequestBody body) {
        method = "POST";
        this.body = body;
        super.post(body);
        return this;
    }

    public ApiRequestBuilder usePutMethod() {
        method = "PUT";
        return this;
    }

    @Override
    public ApiRequestBuilder put(RequestBody body) {
        method = "PUT";
        this.body = body;
        super.put(body);
        return this;
    }

    @Override
    public ApiRequestBuilder url(String url) {
        // Parsed into an HttpUrl so build() can append query parameters; HttpUrl.get throws
        // IllegalArgumentException for a malformed URL.
        HttpUrl parsed = HttpUrl.get(url);
        this.url = parsed;
        super.url(this.url);
        return this;
    }

    @Override
    public ApiRequestBuilder url(URL url) {
        HttpUrl parsed = HttpUrl.get(url);
        this.url = parsed;
        super.url(this.url);
        return this;
    }

    @Override
    public ApiRequestBuilder url(HttpUrl url) {
        this.url = url;
        super.url(this.url);
        return this;
    }
}
