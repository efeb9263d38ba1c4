package cn.briletia.common.util.html;

import cn.briletia.common.rx.CallbackJob;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.functions.Action1;

/**
 * 在后台从网页源码里解析出 PageMeta：标题取 og:title 或 title 标签，描述取 og:description 或
 * description，配图取 og:image，没有时取第一张图片。
 */
public class PageMetaLoader extends CallbackJob<PageMeta> {
    private static final Pattern META = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTR = Pattern.compile("([\\w:-]+)\\s*=\\s*(\"[^\"]*\"|'[^']*')");
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>([^<]*)</title>", Pattern.CASE_INSENSITIVE);
    private static final Pattern IMG = Pattern.compile("<img\\s[^>]*?src\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    private final String html;

    public PageMetaLoader(String html) {
        this.html = html == null ? "" : html;
    }

    public PageMetaLoader onSuccess(Action1<PageMeta> action) {
        setOnNext(action);
        return this;
    }

    public PageMetaLoader onError(Action1<Throwable> action) {
        setOnError(action);
        return this;
    }

    @Override
    protected PageMeta compute() {
        String title = null, ogTitle = null, description = null, ogDescription = null, image = null;
        boolean weiche = false;
        Matcher meta = META.matcher(html);
        while (meta.find()) {
            String name = null, content = null;
            Matcher attr = ATTR.matcher(meta.group());
            while (attr.find()) {
                String key = attr.group(1).toLowerCase();
                String value = attr.group(2);
                value = value.substring(1, value.length() - 1).trim();
                if (key.equals("name") || key.equals("property")) {
                    name = value.toLowerCase();
                } else if (key.equals("content")) {
                    content = value;
                }
            }
            if (name == null) continue;
            if (name.startsWith("weiche")) weiche = true;
            if (content == null || content.isEmpty()) continue;
            if (name.equals("og:title")) ogTitle = content;
            else if (name.equals("og:description")) ogDescription = content;
            else if (name.equals("description")) description = content;
            else if (name.equals("og:image")) image = content;
        }
        Matcher titleTag = TITLE.matcher(html);
        if (titleTag.find()) title = titleTag.group(1).trim();
        if (image == null) {
            Matcher img = IMG.matcher(html);
            if (img.find()) image = img.group(1);
        }
        return new PageMeta(ogTitle != null ? ogTitle : title,
                ogDescription != null ? ogDescription : description, image, weiche);
    }
}
