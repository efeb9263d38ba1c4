package cn.briletia.location.locate;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import cn.briletia.location.cache.CityManager;
import cn.briletia.location.city.model.WeicheCity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CurrentCityTest {

    @Test
    public void nearestCityFromCoordinatesIsKeptAsTheCurrentCity() {
        Application app = RuntimeEnvironment.getApplication();

        // West Lake, Hangzhou
        WeicheCity nearest = CityManager.getInstance().getNearestCity(30.2590, 120.1300);
        assertEquals("杭州", nearest.getName());

        LocationProvider.INSTANCE.init(app);
        // without a stored city the provider falls back to Beijing
        LocationProvider.INSTANCE.loadCurrentCity();
        assertEquals("北京", LocationProvider.INSTANCE.getCity().getName());

        LocationProvider.INSTANCE.setCurrentCity(nearest);
        LocationProvider.INSTANCE.loadCurrentCity();
        assertEquals(nearest.getId(), LocationProvider.INSTANCE.getCity().getId());
    }
}
