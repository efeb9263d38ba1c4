package cn.briletia.newcar.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

/**
 * Comparing models. The compare table hides rows whose values are the same for every model,
 * and pins a model by reordering a row's values on a copy of the server's row.
 */
public class ModelConfigTest {

    private static ModelConfig config(String json) {
        return new Gson().fromJson(json, ModelConfig.class);
    }

    @Test
    public void rowIsSameOnlyWhenEveryModelHasTheSameValue() {
        ModelConfig config = config("{\"label\":\"基本参数\",\"items\":["
                + "{\"name\":\"级别\",\"values\":[{\"cmid\":\"1\",\"value\":\"SUV\"},{\"cmid\":\"2\",\"value\":\"SUV\"}]},"
                + "{\"name\":\"排量\",\"values\":[{\"cmid\":\"1\",\"value\":\"1.5T\"},{\"cmid\":\"2\",\"value\":\"2.0T\"}]},"
                + "{\"name\":\"备注\",\"values\":[{\"cmid\":\"1\"},{\"cmid\":\"2\",\"value\":\"-\"}]}]}");
        assertTrue(config.getItems().get(0).hasSameContent());
        assertFalse(config.getItems().get(1).hasSameContent());
        assertFalse("a missing value differs from a given one", config.getItems().get(2).hasSameContent());
    }

    @Test
    public void copyOfARowCanBeReorderedWithoutTouchingTheOriginal() {
        ModelConfig.ConfigItem original = config("{\"items\":[{\"name\":\"排量\",\"values\":"
                + "[{\"cmid\":\"1\",\"value\":\"1.5T\"},{\"cmid\":\"2\",\"value\":\"2.0T\"}]}]}").getItems().get(0);
        ModelConfig.ConfigItem copy = new ModelConfig.ConfigItem(original);
        java.util.Collections.reverse(copy.getValues());
        assertEquals("2", copy.getValues().get(0).getCmid());
        assertEquals("1", original.getValues().get(0).getCmid());
    }
}
