/*
 * Parcelable city contract exposing only a display name and an integer id.
 */
package cn.briletia.martin.location;

import android.os.Parcelable;

public interface ICity extends Parcelable {
    String getName();

    int getId();
}
