/*
 * Sends one OkHttp request synchronously and turns the outcome into a parsed object or a typed
 * exception. The request and the client each come either from a fixed value or from a supplier;
 * each is resolved lazily, cached on first use, and rejected if both forms are set. execute maps
 * transport failures to HttpException, non-2xx responses to APIException or HttpException, and
 * bodies that fail conversion to APIException, posting each failure on the default EventBus.
 * cancel and the call creation in execute share the object lock, so a cancel lands either before
 * the call exists or on the live call.
 */
package cn.briletia.common.net.api;

import androidx.annotation.NonNull;

import cn.briletia.common.cache.api.APICache;
import cn.briletia.common.exception.APIException;
import cn.briletia.common.exception.ErrorResp;
import cn.briletia.common.exception.HttpException;
import cn.briletia.common.net.client.ClientFactory;
import cn.briletia.common.net.result.ApiResult;
import cn.briletia.common.net.result.HttpFailure;
import cn.briletia.common.net.result.RequestUrl;
import cn.briletia.common.util.DialogProvider;
import cn.briletia.common.util.JsonUtils2;
import cn.briletia.common.util.Logger;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.Objects;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class ApiRequest {

    /**
     * When true, a successful body is stored in APICache with the current time, keyed by the
     * Request.
     */
    private final boolean cacheEnabled;
    private final OkHttpClient clientOverride;
    private final Request requestOverride;
    /**
     * Target type for conversion. Response.class, the builder default, means execute returns the
     * raw OkHttp Response unparsed.
     */
    private final Class<?> responseClass;
    private final DialogProvider<Request> requestSupplier;
    private final DialogProvider<OkHttpClient> clientSupplier;
    /**
     * Resolved Request, cached by getRequest so a supplier is called at most once per successful
     * resolution.
     */
    private Request cachedRequest;
    /**
     * Live OkHttp call, assigned in execute under the lock so cancel can reach it.
     */
    private Call call;
    private OkHttpClient client;
    /**
     * Never reset once set, so a canceled instance cannot execute again.
     */
    private boolean canceled = false;
    public static class Builder {

        private OkHttpClient client;
        private Request request;
        private boolean cacheEnabled;
        private Class<?> responseClass;
        private DialogProvider<Request> requestSupplier;
        private DialogProvider<OkHttpClient> clientSupplier;

        public Builder setRequestSupplier(DialogProvider<Request> requestSupplier) {
            this.requestSupplier = requestSupplier;
            return this;
        }

        public Builder() {
            client = ClientFactory.getApiClient();
            responseClass = Response.class;
            cacheEnabled = false;
        }

        /**
         * The Boolean is unboxed, so passing null throws NullPointerException.
         */
        public Builder(Boolean usePlainHttpClient) {
            if (usePlainHttpClient) {
                client = ClientFactory.getPlainClient();
            } else {
                client = ClientFactory.getApiClient();
            }
            responseClass = Response.class;
            cacheEnabled = false;
        }

        /**
         * Copies the configured fields, not the resolved cache, so the new request resolves its
         * own Request and client again and calls any shared supplier anew.
         */
        Builder(ApiRequest request) {
            this.request = request.requestOverride;
            this.client = request.clientOverride;
            this.requestSupplier = request.requestSupplier;
            this.clientSupplier = request.clientSupplier;
            this.cacheEnabled = request.cacheEnabled;
            this.responseClass = request.responseClass;
        }

        public Builder setCacheEnabled(boolean cacheEnabled) {
            this.cacheEnabled = cacheEnabled;
            return this;
        }

        public Builder setClient(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public Builder setResponseClass(Class<?> responseClass) {
            Objects.requireNonNull(responseClass, "target responseClazz == null");
            this.responseClass = responseClass;
            return this;
        }

        public ApiRequest build() {
            return new ApiRequest(this);
        }
    }

    public synchronized void cancel() {
        // A second cancel does nothing.
        if (canceled) return;
        canceled = true;

        // If execute has not created the call yet, the flag alone makes it throw when it reaches
        // its check.
        if (call != null) {
            call.cancel();
        }
    }

    @NonNull
    public synchronized OkHttpClient getClient() {
        // Resolution order: cached client, then fixed client, then supplier. If the supplier
        // returns null, the field stays null, so the next call asks the supplier again and throws
        // again.
        if (client != null) {
            return client;
        }
        if (this.clientOverride != null && this.clientSupplier != null) {
            throw new IllegalStateException("Client can only be set by one way");
        }

        if (this.clientOverride != null) {
            client = this.clientOverride;
            return this.clientOverride;
        }

        if (this.clientSupplier == null) {
            throw new IllegalStateException("Both Client and ClientSupplier are null");
        }

        client = this.clientSupplier.get();
        if (client == null) {
            throw new IllegalStateException("ClientSupplier#supply method can not return null");
        }

        return client;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public Builder toBuilder() {
        return new Builder(this);
    }

    @NonNull
    public synchronized Request getRequest() {
        // Same pattern as getClient: if a supplier throws or returns null, nothing stays usable in
        // the cache check, so the next call asks again.
        if (cachedRequest != null) {
            return cachedRequest;
        }
        if (this.requestOverride != null && this.requestSupplier != null) {
            throw new IllegalStateException("Request can only be set by one way");
        }

        if (this.requestSupplier != null) {
            if ((this.cachedRequest = this.requestSupplier.get()) == null) {
                throw new IllegalStateException("RequestSupplier#supply method can not return null");
            }
            return this.cachedRequest;
        }

        if (this.requestOverride != null) {
            return this.cachedRequest = this.requestOverride;
        } else {
            throw new IllegalStateException("Both Request and RequestSupplier are null");
        }
    }

    @NonNull
    public <T> T execute() throws APIException, HttpException {
        Response response;
        // Resolved before taking the lock; getRequest is synchronized on the same object anyway.
        Request request = getRequest();
        synchronized (this) {
            // Checked under the same lock that cancel uses, so no call is created after a cancel.
            // This exception is thrown before the try below, so it reaches the caller as
            // IllegalStateException, not HttpException.
            if (isCanceled()) {
                throw new IllegalStateException("Request is Canceled");
            }

            this.call = getClient().newCall(request);
        }
        String responseBody;
        Object object;
        try {
            Logger.infoWithTag("APIRequest", "send:" + request.url());
            response = call.execute();
            Logger.infoWithTag("APIRequest", "resp:" + response);
            // The body is read fully into a string here, so a Response returned by this method has
            // already had its body consumed.
            responseBody = response.body().string();
            Logger.infoWithTag("APIRequest", "content:" + responseBody);
            object = response;
        } catch (SSLHandshakeException sshe) {
            EventBus.getDefault().post(new RequestUrl(request.url()));
            Logger.errorWithTag("APIRequest", sshe.toString());
            throw new HttpException("SSLHandshakeException", sshe);
        } catch (IOException ioe) {
            Logger.errorWithTag("APIRequest", ioe.toString());
            HttpException are = new HttpException("IOException", ioe);
            // A cancel during the exchange surfaces as an IOException. Code -100 marks it, so
            // ApiJob reports -100 instead of its generic 3.
            if (call.isCanceled()) {
                are.setCode(-100);
            }
            EventBus.getDefault().post(new HttpFailure(request.url(), are));
            throw are;
        } catch (IllegalStateException ise) {
            Logger.errorWithThrowable("APIRequest", "IllegalStateException: ", ise);
            HttpException are = new HttpException("IllegalStateException");
            // An IllegalStateException whose message is exactly "Canceled" gets -100, like a
            // canceled IOException; any other gets 20.
            if ("Canceled".equals(ise.getMessage())) {
                are.setCode(-100);
            } else {
                are.setCode(20);
            }
            EventBus.getDefault().post(new HttpFailure(request.url(), are));
            throw are;
        } catch (Exception re) {
            Logger.errorWithThrowable("APIRequest", "APIRequest RuntimeException: ", re);
            HttpException are = new HttpException("Exception", re);
            EventBus.getDefault().post(new HttpFailure(request.url(), are));

            throw are;
        }

        // For a non-2xx status, a parsed error body becomes an APIException. No parsed body
        // becomes an HttpException with the status code in its message. Malformed JSON becomes an
        // APIException with code 10.
        if (!response.isSuccessful()) {
            try {
                ErrorResp error = JsonUtils2.fromJson(responseBody, ErrorResp.class);
                if (error != null) {
                    APIException ae = new APIException(error);
                    // The last ApiResult argument is false for failures on error responses and
                    // true for conversion failures of successful ones further down.
                    EventBus.getDefault().post(new ApiResult(request.url(), response.code(), ae, false));
                    throw ae;
                } else {
                    HttpException are = new HttpException("http error, http code=" + response.code() + ", but no response content");
                    EventBus.getDefault().post(new HttpFailure(request.url(), are));
                    throw are;
                }
            } catch (JsonSyntaxException jse) {
                Logger.errorWithThrowable("APIRequest", "Convert JSON Error", jse);
                APIException ae = new APIException("数据解析异常", jse);
                ae.setCode(10);
                EventBus.getDefault().post(new ApiResult(request.url(), response.code(), ae, false));
                throw ae;
            }
        }

        try {
            // The default Response.class skips parsing. Any other type must parse to a non-null
            // instance.
            if (responseClass != Response.class) {
                object = JsonUtils2.fromJson(responseBody, responseClass);
                if (object == null) {
                    throw new NullPointerException("expect a " + responseClass.getSimpleName() + " instance, instead of null");
                }
            }
        } catch (Throwable jse) {
            Logger.errorWithThrowable("APIRequest", "Cast response to target type failed.", jse);
            APIException ae = new APIException("数据解析异常", jse);
            ae.setCode(10);
            EventBus.getDefault().post(new ApiResult(request.url(), response.code(), ae, true));
            throw ae;
        }

        // Only successful, converted responses reach the cache.
        if (cacheEnabled) {
            APICache.getInstance().putWithTimestamp(request, responseBody, System.currentTimeMillis());
        }

        // Unchecked cast: a mismatch between responseClass and the caller's T surfaces only where
        // the result is used.
        return (T) object;
    }

    public final Class<?> getResponseClass() {
        return responseClass;
    }

    /**
     * The builder's client, set by default to the API client, becomes the fixed client here.
     */
    private ApiRequest(Builder builder) {
        this.cacheEnabled = builder.cacheEnabled;
        this.clientOverride = builder.client;
        this.requestOverride = builder.request;
        this.requestSupplier = builder.requestSupplier;
        this.clientSupplier = builder.clientSupplier;
        this.responseClass = builder.responseClass;
    }
}
