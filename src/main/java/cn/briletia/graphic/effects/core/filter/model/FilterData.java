package cn.briletia.graphic.effects.core.filter.model;

/**
 * A filter read from a filter resource: its name and the two shaders that draw it.
 */
public class FilterData {
    public String name;
    public String vertexShader;
    public String fragmentShader;
}
