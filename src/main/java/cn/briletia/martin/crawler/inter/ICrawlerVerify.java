package cn.briletia.martin.crawler.inter;

public interface ICrawlerVerify extends ICrawler {
    /**
     * Fetches the verification challenge. The caller sets verifyCode before calling the
     * two-argument crawl.
     */
    public ICrawlerVerify$Verify getVerify(ICrawler$Vehi vehi);
    public String crawl(ICrawler$Vehi vehi, ICrawlerVerify$Verify verify);
}
