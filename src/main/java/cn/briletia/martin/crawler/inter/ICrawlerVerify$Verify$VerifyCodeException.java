package cn.briletia.martin.crawler.inter;

/**
 * Unchecked, so it can leave crawl methods whose signatures declare no exceptions.
 */
public class ICrawlerVerify$Verify$VerifyCodeException extends RuntimeException {
    public ICrawlerVerify$Verify$VerifyCodeException(String message) {
        super(message);
    }

    public ICrawlerVerify$Verify$VerifyCodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
