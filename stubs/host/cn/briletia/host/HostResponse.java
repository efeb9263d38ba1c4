package cn.briletia.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's own server (test scope): a status and a JSON body. Errors use the
 * app's ErrorResp shape: {"code": ..., "detail": ...}.
 */
public class HostResponse {
    public final int status;
    public final String body;
    /** Extra headers as name/value pairs (e.g. Set-Cookie for the session of a login). */
    public final List<String[]> headers = new ArrayList<>();
    /** A file's bytes instead of JSON (an image), with its content type. */
    public byte[] bytes;
    public String contentType = "application/json; charset=utf-8";

    private HostResponse(int status, String body) {
        this.status = status;
        this.body = body;
    }

    public static HostResponse ok(JsonElement json) {
        return new HostResponse(200, json == null ? "{}" : json.toString());
    }

    public static HostResponse ok() {
        return new HostResponse(200, "{}");
    }

    public static HostResponse error(int status, int code, String detail) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("detail", detail);
        return new HostResponse(status, error.toString());
    }

    public static HostResponse file(byte[] bytes, String contentType) {
        HostResponse response = new HostResponse(200, "");
        response.bytes = bytes;
        response.contentType = contentType;
        return response;
    }

    public static HostResponse notFound(String detail) {
        return error(404, 404, detail);
    }

    public static HostResponse badRequest(String detail) {
        return error(400, 400, detail);
    }

    /** Adds a header to this response and returns it. */
    public HostResponse withHeader(String name, String value) {
        headers.add(new String[] {name, value});
        return this;
    }
}
