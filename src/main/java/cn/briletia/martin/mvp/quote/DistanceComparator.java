/*
 * Orders dealers by their distance from the device's last known location, nearest first, using
 * GeoDistance.distanceKm for both dealers.
 */
package cn.briletia.martin.mvp.quote;

import android.location.Location;

import cn.briletia.location.geo.GeoDistance;
import cn.briletia.location.locate.LocationProvider;
import cn.briletia.martin.model.json.carquoter.CarQuoteDealer;

import java.math.BigDecimal;
import java.util.Comparator;

public class DistanceComparator implements Comparator<CarQuoteDealer> {
    @Override
    public int compare(CarQuoteDealer left, CarQuoteDealer right) {

        // With no last known location, every pair compares as 0, so sorting has no distance to go
        // by.
        Location location = LocationProvider.INSTANCE.getLastLocation();
        if (location == null) {
            return 0;
        }

        double longitude = location.getLongitude();
        double latitude = location.getLatitude();
        double longitude1 = left.getLongitude();
        double latitude1 = left.getLatitude();
        double longitude2 = right.getLongitude();
        double latitude2 = right.getLatitude();
        double disDouble1 = GeoDistance.distanceKm(latitude, longitude, latitude1, longitude1);
        double disDouble2 = GeoDistance.distanceKm(latitude, longitude, latitude2, longitude2);

        // new BigDecimal(double) keeps each distance's exact binary value. For example, 1.2 km
        // against 3.5 km gives -1, so the nearer dealer sorts first.
        return new BigDecimal(disDouble1).compareTo(new BigDecimal(disDouble2));
    }
}
