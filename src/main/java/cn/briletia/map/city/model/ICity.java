/*
 * Parcelable contract for a city that exposes only a name and an integer id.
 */
package cn.briletia.map.city.model;

import android.os.Parcelable;

public interface ICity extends Parcelable {
    String getName();

    int getId();
}
