package cn.briletia.dianping.graphic.cameralibrary.engine.model;

/**
 * What the camera captures: a still picture or a video.
 */
public enum GalleryType {
    PICTURE,
    VIDEO
}
