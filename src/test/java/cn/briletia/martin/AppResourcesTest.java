package cn.briletia.martin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {

    @Test
    public void appStartsWithItsResources() {
        assertEquals("cn.briletia.martin", RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name),
                RuntimeEnvironment.getApplication().getApplicationInfo().loadLabel(
                        RuntimeEnvironment.getApplication().getPackageManager()).toString());
    }
}
