package cn.briletia.martin.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 从 Parcel 读回 Borough，顺序与 Borough.writeToParcel 相同
 */
class BoroughCreator implements Parcelable.Creator<Borough> {

	@Override
	public Borough createFromParcel(Parcel source) {
		Borough borough = new Borough(source.readInt(), source.readInt());
		borough.setName(source.readString());
		borough.setShortName(source.readString());
		borough.setLatitude(source.readDouble());
		borough.setLongitude(source.readDouble());
		return borough;
	}

	@Override
	public Borough[] newArray(int size) {
		return new Borough[size];
	}
}
