/*
 * Image-type share entity that also records the page it was shared from, its id and a list of
 * target image URLs; isValid decides whether it holds enough to share.
 */
package cn.briletia.martin.model.beans;

import cn.briletia.common.util.StringUtils;
import cn.briletia.share.ShareEntity;

import java.io.Serializable;
import java.util.List;

public class ShareContent extends ShareEntity implements Serializable {

    private static final long serialVersionUID = 1217412706900499504L;

    /**
     * A single static instance built with the no-arg constructor, so it is an IMAGE share with no
     * page.
     */
    public static final ShareContent EMPTY_SHARE_CONTENT = new ShareContent();

    private SharePage mPage;

    private long mPageId;

    private List<String> mTargetImageUrls;

    public ShareContent() {
        super(Type.IMAGE);
    }

    public SharePage getPage() {
        return mPage;
    }

    public long getPageId() {
        return mPageId;
    }

    public List<String> getTargetImageUrls() {
        return mTargetImageUrls;
    }

    /**
     * Needs a non-blank title, summary and url, plus an image with a non-blank local path or a
     * non-zero local image id; the null image check comes first so getImage() is never
     * dereferenced when null.
     */
    public boolean isValid() {
        return StringUtils.isNotBlank(getTitle())
                && StringUtils.isNotBlank(getSummary())
                && StringUtils.isNotBlank(getUrl())
                && getImage() != null
                && (StringUtils.isNotBlank(getImage().mLocalImagePath) || getImage().mLocalImageId != 0);
    }

    public void setPage(SharePage page) {
        this.mPage = page;
    }

    public void setPageId(long pageId) {
        this.mPageId = pageId;
    }

    public void setTargetImageUrls(List<String> mTargetImageUrls) {
        this.mTargetImageUrls = mTargetImageUrls;
    }

    public ShareContent(SharePage page, long pageId) {
        this();
        this.mPage = page;
        this.mPageId = pageId;
    }

    /**
     * The summary argument comes before the title.
     */
    public ShareContent(SharePage page, long pageId, String summary, String title) {
        this();
        this.mPage = page;
        this.mPageId = pageId;
        setTitle(title);
        setSummary(summary);
    }

}
