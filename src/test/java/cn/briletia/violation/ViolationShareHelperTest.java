package cn.briletia.violation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.violation.vehicle.task.ViolationShareHelper;
import cn.briletia.common.image.ImageLoader;
import cn.briletia.host.HostResponse;
import cn.briletia.host.HostServer;
import cn.briletia.host.ViolationRoutes;
import cn.briletia.violation.model.beans.violation.vio.ViolationShareConfig;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Sharing my violation record: ViolationShareHelper loads the share config from the server and
 * downloads every image of the chosen entrance before it reports back.
 */
@RunWith(RobolectricTestRunner.class)
public class ViolationShareHelperTest {

    private HostServer host;

    @Before
    public void setUp() throws Exception {
        host = HostServer.start(new ViolationRoutes());
        host.on("GET", "/img/{name}", request -> HostResponse.ok(new JsonObject()));
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private void putEntrance(String imagePath) {
        JsonObject entrance = new JsonObject();
        entrance.addProperty("position", 1);
        entrance.addProperty("icon_url", host.baseUrl() + "/img/icon");
        entrance.addProperty("share_image_url", host.baseUrl() + imagePath);
        entrance.addProperty("send_to_chat_button", host.baseUrl() + "/img/chat");
        entrance.addProperty("share_in_moments_button", host.baseUrl() + "/img/moments");
        JsonArray entrances = new JsonArray();
        entrances.add(entrance);
        JsonObject config = new JsonObject();
        config.add("entrance_share_configs", entrances);
        host.store().put("violation_share_config", config);
    }

    private ViolationShareConfig load() throws InterruptedException {
        AtomicReference<ViolationShareConfig> loaded = new AtomicReference<>();
        ViolationShareHelper helper = new ViolationShareHelper(RuntimeEnvironment.getApplication());
        helper.load(loaded::set);
        for (int i = 0; i < 50 && loaded.get() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return loaded.get();
    }

    @Test
    public void singleShareIsReadyOnceItsImagesAreCached() throws Exception {
        putEntrance("/img/share");

        ViolationShareConfig config = load();

        assertNotNull(config);
        assertEquals(host.baseUrl() + "/img/share",
                config.findViolationShareEntranceConfigByEntrancePosition(1).getShare_image_url());
        assertNotNull(ImageLoader.getInstance().getCachedFile(host.baseUrl() + "/img/share"));
        assertNotNull(ImageLoader.getInstance().getCachedFile(host.baseUrl() + "/img/moments"));
    }

    @Test
    public void aMissingImageWithholdsTheShare() throws Exception {
        putEntrance("/missing/share");

        assertNull(load());
    }
}
