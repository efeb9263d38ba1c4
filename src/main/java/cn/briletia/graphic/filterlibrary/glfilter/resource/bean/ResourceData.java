package cn.briletia.graphic.filterlibrary.glfilter.resource.bean;

/**
 * One filter resource: its shown name, the directory it was unpacked to and its thumbnail.
 */
public class ResourceData {
    public String name;
    public String dirName;
    public String thumbPath;

    public ResourceData(String name, String dirName, String thumbPath) {
        this.name = name;
        this.dirName = dirName;
        this.thumbPath = thumbPath;
    }
}
