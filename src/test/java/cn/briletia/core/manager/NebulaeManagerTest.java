package cn.briletia.core.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NebulaeManagerTest {

    /** The start (AppInitializer) runs init, which reads the boot and update marks that the ad requests send from native-lib. */
    @Test
    public void theStartStoresTheMachinesMarks() throws Exception {
        RuntimeEnvironment.getApplication();

        String bootId = new String(Files.readAllBytes(Paths.get("/proc/sys/kernel/random/boot_id")),
                StandardCharsets.US_ASCII).trim();
        assertEquals(bootId, NebulaeManager.INSTANCE.getBootMark());
        assertFalse(NebulaeManager.INSTANCE.getupDataMark().isEmpty());
    }
}
