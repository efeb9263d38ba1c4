/*
 * Supplies the city id that roll-number submissions and logins send.
 */
package cn.briletia.violation.mvp.presenter.roll;

public interface RollNumCityIdProvider {
    int getCurrentRollNumCityId();
}
