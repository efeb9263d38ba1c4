package cn.briletia.location.geo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GeoDistanceTest {

    @Test
    public void distanceFollowsTheGreatCircleAndRoundsToMeters() {
        // Tian'anmen to the Bund, about 1068 km on a sphere of the equatorial radius
        double km = GeoDistance.distanceKm(39.9087, 116.3975, 31.2400, 121.4900);
        assertEquals(1068.0, km, 2.0);
        assertEquals(GeoDistance.distanceKm(31.2400, 121.4900, 39.9087, 116.3975), km, 1e-9);
        assertEquals(0L, GeoDistance.distanceMeters(30.0, 120.0, 30.0, 120.0));
        // one thousandth of a degree of latitude: 111.3 m, rounded half up
        assertEquals(111L, GeoDistance.distanceMeters(30.000, 120.0, 30.001, 120.0));
    }
}
