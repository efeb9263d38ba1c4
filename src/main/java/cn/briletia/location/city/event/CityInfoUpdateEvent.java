/*
 * Serializable event whose only state is a test flag, fixed at construction and read back through
 * isForTest.
 */
package cn.briletia.location.city.event;

import java.io.Serializable;

public class CityInfoUpdateEvent implements Serializable {
    private boolean mIsForTest;

    public CityInfoUpdateEvent(boolean isForTest){
        mIsForTest = isForTest;
    }

    public boolean isForTest() {
        return mIsForTest;
    }
}
