/*
 * Declares a crawler that turns a vehicle's plate, engine and body numbers into a String result;
 * Vehi stores all three upper-cased.
 */
package cn.briletia.martin.crawler.inter;

public interface ICrawler {
    public String crawl(Vehi vehi);

    public static class Vehi {
        public String bodyNum;
        public String engineNum;
        public String licensePlateNum;

        public Vehi(String licensePlateNum, String engineNum, String bodyNum) {
            this.licensePlateNum = licensePlateNum.toUpperCase();
            this.engineNum = engineNum.toUpperCase();
            this.bodyNum = bodyNum.toUpperCase();
        }
    }
}
