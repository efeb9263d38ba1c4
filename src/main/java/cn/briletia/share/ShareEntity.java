/*
 * Describes one piece of content to share: a type, title, summary, link, local image and remote
 * image URL, plus token, user name and path for other share forms. Each getter that takes a
 * ShareChannel first looks for a per-channel override stored by setCustomElement, keyed by channel
 * name and element class. Without an override it falls back to the common value. Setters return
 * the entity, so calls can be chained.
 */
package cn.briletia.share;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 分享实体，消息结构分层
 * <p/>
 * 逻辑结构层
 * <p/>
 * <p/>
 * title
 * url
 * <p/>
 * Summary
 * <p/>
 * Image
 */
//noinspection ALL
public class ShareEntity implements Serializable {
    /**
     * Type is itself an element, so a channel can be given its own share type through
     * setCustomElement.
     */
    public enum Type implements ShareEntityElement{IMAGE, WEBVIEW, MINI_PROGRAM;}

    private static final long serialVersionUID = -615282495391169156L;
    private Type mShareType = Type.WEBVIEW;
    private String mUserName;
    private String mPath;
    /**
     * Title, summary and url start as empty holders so the plain getters never dereference null;
     * their inner strings stay null until set.
     */
    private Title mTitle = new Title();
    private Summary mSummary = new Summary();
    private Url mUrl = new Url();
    /**
     * The default image carries a null path and id 0 rather than being null itself, so getImage
     * and toString(channel) always have an Image to work with.
     */
    private Image mImage = Image.fromLocalImage((String) null);
    private String mShareImageUrl;
    private String mToken = null;
    //shareElement 建立 渠道 + Element 类型所生成的幂等 id 和 element 的映射关系
    private Map<String, ShareEntityElement> mCustomElements;

    public ShareEntity(Type type) {
        mShareType = type;
    }

    public ShareEntity(Type type, String token) {
        mShareType = type;
        mToken = token;
    }

    /**
     * Builds a webview share in one call; the image string is taken as a local file path.
     */
    public ShareEntity(String title, String summary, String url, String image) {
        this(Type.WEBVIEW);
        setTitle(title).setSummary(summary).setUrl(url).setImageByLocalRes(image);
    }

    /**
     * 接口，用于标识 sharEntity 元素
     */
    public interface ShareEntityElement extends Serializable {
    }

    /**
     * Example: WEIXIN with Title.class gives the key "WEIXIN$Title", the same key setCustomElement
     * builds from a Title instance. The map exists only after setCustomElement, so null here means
     * no overrides.
     */
    private ShareEntityElement getCustomElement(ShareChannel channel, Class<?> clazz) {
        if (channel != null && clazz != null && mCustomElements != null) {
            String elementKey = channel.NAME + "$" + clazz.getSimpleName();
            return mCustomElements.get(elementKey);
        }
        return null;
    }

    /**
     * 自定义消息框架
     */
    public ShareEntity setCustomElement(ShareChannel channel, ShareEntityElement bulletinElement) {
        if (channel != null && bulletinElement != null) {
            // Keys use the simple name of the element's runtime class, so a second element of the
            // same class for the same channel replaces the first. For example, Type.IMAGE for
            // WEIXIN is stored as "WEIXIN$Type".
            String elementKey = channel.NAME + "$" + bulletinElement.getClass().getSimpleName();
            if (mCustomElements == null) {
                mCustomElements = new HashMap<String, ShareEntityElement>();
            }
            mCustomElements.put(elementKey, bulletinElement);
        }
        return this;
    }

    public ShareEntity setType(Type type) {
        // A null type is ignored, so this setter never makes the stored type null.
        if (type != null) {
            mShareType = type;
        }
        return this;
    }

    public ShareEntity setTitle(String title) {
        if (mTitle == null) {
            mTitle = new Title();
        }
        // Only the shared holder changes; a per-channel Title override keeps its own text.
        mTitle.setTitle(title);
        return this;
    }

    public ShareEntity setSummary(String summary) {
        if (mSummary == null) {
            mSummary = new Summary();
        }
        mSummary.setSummary(summary);
        return this;
    }

    public ShareEntity setUrl(String url) {
        if (mUrl == null) {
            mUrl = new Url();
        }
        mUrl.setUrl(url);
        return this;
    }

    public ShareEntity setImageByLocalRes(String filePath) {
        // Builds a new Image holding only the path, so any resource id set earlier is dropped, and
        // the int overload likewise drops the path.
        mImage = Image.fromLocalImage(filePath);
        return this;
    }

    public ShareEntity setImageByLocalRes(int resourceId) {
        mImage = Image.fromLocalImage(resourceId);
        return this;
    }

    public ShareEntity setShareImageUrl(String shareImageUrl) {
        this.mShareImageUrl = shareImageUrl;
        return this;
    }

    public ShareEntity setToken(String token) {
        this.mToken = token;
        return this;
    }

    public String getToken() {
        return this.mToken;
    }

    public ShareEntity setUserName(String userName) {
        this.mUserName = userName;
        return this;
    }

    public String getUserName() {
        return mUserName;
    }

    public ShareEntity setPath(String path) {
        this.mPath = path;
        return this;
    }

    public String getPath() {
        return mPath;
    }


    public String toString(ShareChannel channel) {
        // A null channel yields the literal "NULL" instead of describing the common values.
        if (channel == null) return "NULL";
        String str = "";
        Image image = getImage(channel);
        // Example: title "Hi", no summary, default type and url "u" give "Hi, null, WEBVIEW, u".
        // The default image text is then appended with no separator, producing "Hi, null, WEBVIEW,
        // uImage: path=null, id=0".
        str += getTitle(channel) + ", " + getSummary(channel) + ", " + getType(channel) + ", " + getUrl(channel);
        if (image != null) {
            str += image.toString();
        }
        return str;
    }

    public Type getType(ShareChannel channel) {
        Type type = mShareType;
        ShareEntityElement element = getCustomElement(channel, Type.class);
        // instanceof also rejects a null lookup, so a missing override falls back to the common
        // value; the title, summary, url and image getters follow the same pattern.
        if ((element instanceof Type)) {
            type = (Type) element;
        }
        return type;
    }

    public String getTitle() {
        // Returns only the common title and ignores any per-channel override.
        return mTitle.title;
    }

    public String getTitle(ShareChannel channel) {
        String title = mTitle.title;
        ShareEntityElement element = getCustomElement(channel, Title.class);
        if ((element instanceof Title)) {
            title = ((Title) element).title;
        }
        return title;
    }

    public String getSummary() {
        return mSummary.summary;
    }

    public String getSummary(ShareChannel channel) {
        String summary = mSummary.summary;
        ShareEntityElement element = getCustomElement(channel, Summary.class);
        if ((element instanceof Summary)) {
            summary = ((Summary) element).summary;
        }
        return summary;
    }

    public String getUrl() {
        return mUrl.url;
    }

    public String getUrl(ShareChannel channel) {
        String url = mUrl.url;
        ShareEntityElement element = getCustomElement(channel, Url.class);
        if ((element instanceof Url)) {
            url = ((Url) element).url;
        }
        return url;
    }

    public Image getImage() {
        return mImage;
    }

    public String getShareImageUrl() {
        return mShareImageUrl;
    }

    public Image getImage(ShareChannel channel) {
        Image bulletinImage = mImage;
        ShareEntityElement element = getCustomElement(channel, Image.class);
        if ((element instanceof Image)) {
            bulletinImage = (Image) element;
        }
        return bulletinImage;
    }


    public static class Title implements ShareEntityElement {
        private static final long serialVersionUID = -5700853816346769767L;
        private String title;

        public Title() {

        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public static class Summary implements ShareEntityElement {
        private static final long serialVersionUID = -7173715442729891920L;
        public String summary;

        public Summary() {

        }

        public void setSummary(String summary) {
            this.summary = summary;
        }
    }

    public static class Url implements ShareEntityElement {
        private static final long serialVersionUID = -8247432697768889531L;
        public String url;

        public Url() {

        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Holds either a local file path or a resource id; each factory sets just one, leaving the
     * other null or 0.
     */
    public static class Image implements ShareEntityElement {
        private static final long serialVersionUID = 3683379906076163385L;
        public String mLocalImagePath;
        public int mLocalImageId;

        /**
         * The private constructor forces creation through the two factories.
         */
        private Image() {

        }

        public static Image fromLocalImage(String localImage) {
            Image image = new Image();
            image.mLocalImagePath = localImage;
            return image;
        }

        public static Image fromLocalImage(int imageId) {
            Image image = new Image();
            image.mLocalImageId = imageId;
            return image;
        }

        @Override
        public String toString() {
            return "Image: path=" + mLocalImagePath + ", id=" + mLocalImageId;
        }
    }
}
