package cn.briletia.martin.crawler.inter;

import android.util.Log;

import java.util.Locale;

public class CrawlerFactory {
    private static final String TAG = "CrawlerFactory";

    private static String firstCapital(String word) {
        if (word == null || word.length() == 0)
            return word;
        // Lowercasing first means only the first letter ends up capitalised.
        word = word.toLowerCase(Locale.ROOT);
        return word.substring(0, 1).toUpperCase(Locale.ROOT) + word.substring(1);
    }

    /**
     * Turns a name such as "bEiJing" into the class cn.briletia.martin.crawler.BeijingCrawler. The
     * given loader is tried first, then Class.forName. Returns null when the class is missing,
     * cannot be instantiated or is not an ICrawler.
     */
    public ICrawler getCrawler(ClassLoader loader, String crawlerName) {
        try {
            crawlerName = firstCapital(crawlerName) + "Crawler";
            String crawlerClassName = "cn.briletia.martin.crawler." + crawlerName;
            Class<?> cls =  null;
            if (loader != null) {
                try {
                    cls = loader.loadClass(crawlerClassName);
                } catch (ClassNotFoundException e) {
                    // Just ignore
                }
            }

            if (cls == null) {
                try {
                    cls = Class.forName(crawlerClassName);
                } catch (ClassNotFoundException e) {
                    // Just ignore
                }
            }

            if (cls == null) Log.w(TAG, crawlerClassName + " not found");

            if (cls != null) {
                return (ICrawler) cls.newInstance();
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error in getCrawler()", ex);
        }
        return null;
    }
}
