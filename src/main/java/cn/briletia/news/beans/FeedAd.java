/*
 * Wraps a SatelLinkAd so feed ads can be ordered by the ad's feed position. The position is read
 * from the wrapped ad on every call, so equals, hashCode and compareTo all need a non-null ad to
 * be set.
 */
package cn.briletia.news.beans;

import androidx.annotation.NonNull;

import cn.briletia.ad.model.SatelLinkAd;

import java.io.Serializable;
import java.util.Objects;

public class FeedAd implements Serializable, Comparable<FeedAd> {

    private static final long serialVersionUID = 6894991564009215319L;
    private SatelLinkAd satelLinkAd;

    public FeedAd(SatelLinkAd satelLinkAd) {
        this.satelLinkAd = satelLinkAd;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (this == o) return true;
        if (getClass() != o.getClass()) return false;
        FeedAd feedAd = (FeedAd) o;
        // Both the position and the wrapped ad must match for equality.
        return getPosition() == feedAd.getPosition() && Objects.equals(satelLinkAd, feedAd.satelLinkAd);
    }

    public int getPosition() {
        return satelLinkAd.getFeed_position();
    }

    public SatelLinkAd getSatelLinkAd() {
        return satelLinkAd;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getPosition(), satelLinkAd);
    }

    public void setSatelLinkAd(SatelLinkAd satelLinkAd) {
        this.satelLinkAd = satelLinkAd;
    }

    @Override
    public int compareTo(@NonNull FeedAd o) {
        // Orders ascending by position: positions 3 and 7 give -4, so position 3 sorts first, and
        // equal positions give 0.
        return this.getPosition() - o.getPosition();
    }
}
