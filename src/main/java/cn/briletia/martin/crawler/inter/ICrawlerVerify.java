/*
 * Adds a verification step to a crawler: getVerify yields a Verify holding raw bytes and a header
 * map, and the two-argument crawl takes that Verify back with the vehicle.
 */
package cn.briletia.martin.crawler.inter;

import java.util.Map;

public interface ICrawlerVerify extends ICrawler {
    public Verify getVerify(Vehi vehi);
    public String crawl(Vehi vehi, Verify verify);

    public static class Verify {
        public byte[] raw;
        public Map headers;
        /**
         * The constructor leaves this null; it is set separately.
         */
        public String verifyCode;

        public Verify(byte[] raw, Map headers) {
            this.raw = raw;
            this.headers = headers;
        }

        public static class VerifyCodeException extends RuntimeException {
            public VerifyCodeException(String message) {
                super(message);
            }

            public VerifyCodeException(String message, Throwable cause) {
                super(message, cause);
            }
        }
    }
}
