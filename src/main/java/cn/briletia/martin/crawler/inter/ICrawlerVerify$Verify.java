package cn.briletia.martin.crawler.inter;

import java.util.Map;

public class ICrawlerVerify$Verify {
    public byte[] raw;
    public Map headers;
    /**
     * Stays null after construction until a caller assigns it.
     */
    public String verifyCode;

    public ICrawlerVerify$Verify(byte[] raw, Map headers) {
        this.raw = raw;
        this.headers = headers;
    }
}
