/*
 * Parcelable contract for a city that exposes an integer id and a name.
 */
package cn.briletia.location.city.model;

import android.os.Parcelable;

public interface ICity extends Parcelable {

    int getId();

    String getName();

}
