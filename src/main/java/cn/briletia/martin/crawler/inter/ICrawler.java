package cn.briletia.martin.crawler.inter;

public interface ICrawler {
    /**
     * Crawls results for one vehicle and returns them as a string.
     */
    public String crawl(ICrawler$Vehi vehi);
}
