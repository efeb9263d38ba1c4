package cn.briletia.martin.crawler.inter;

public class ICrawler$Vehi {
    public String bodyNum;
    public String engineNum;
    public String licensePlateNum;

    /**
     * All three arguments must be non-null. They are stored upper-cased so crawlers see a single
     * case.
     */
    public ICrawler$Vehi(String licensePlateNum, String engineNum, String bodyNum) {
        this.licensePlateNum = licensePlateNum.toUpperCase();
        this.engineNum = engineNum.toUpperCase();
        this.bodyNum = bodyNum.toUpperCase();
    }
}
