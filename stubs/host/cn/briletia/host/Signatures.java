package cn.briletia.host;

import cn.briletia.martin.util.AppConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the app's own server (test scope): checks the two signatures a call carries.
 * <pre>
 *   Authorization:          authId + ":" + sha1(METHOD&amp;pathWithoutBasePath[?query]&amp;Date&amp;length&amp;sha1(accessToken))
 *   X-Satel-Authorization:  satelAuthId + ":" + sha1(METHOD&amp;fullPath[?query]&amp;Date&amp;length&amp;sha1(secretKey))
 * </pre>
 * The ids and keys are the settings AppConfig reads (the same ones the server would hold).
 */
public final class Signatures {

    private Signatures() {
    }

    public static boolean valid(RecordedRequest request, String basePath) {
        String date = request.getHeader("Date");
        if (date == null) {
            return false;
        }
        HttpUrl url = request.getRequestUrl();
        String query = url.encodedQuery();
        String fullPath = url.encodedPath() + (query == null || query.isEmpty() ? "" : "?" + query);
        String relativePath = fullPath.startsWith(basePath) ? fullPath.substring(basePath.length()) : fullPath;
        long length = request.getBodySize();
        String auth = AppConfig.getAuthId() + ":" + sha1(request.getMethod() + "&" + relativePath + "&" + date
                + "&" + length + "&" + sha1(AppConfig.getAccessToken()));
        String satel = AppConfig.getSatelAuthId() + ":" + sha1(request.getMethod() + "&" + fullPath + "&" + date
                + "&" + length + "&" + sha1(AppConfig.getSecretKey()));
        return auth.equals(request.getHeader("Authorization"))
                && satel.equals(request.getHeader("X-Satel-Authorization"));
    }

    static String sha1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
