package cn.briletia.martin.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 从 Parcel 读回 WeicheCity，顺序与 WeicheCity.writeToParcel 相同
 */
class WeicheCityCreator implements Parcelable.Creator<WeicheCity> {

	@Override
	public WeicheCity createFromParcel(Parcel source) {
		WeicheCity city = new WeicheCity(source.readInt(), source.readString(), source.readString());
		city.setLatitude(source.readDouble());
		city.setLongitude(source.readDouble());
		return city;
	}

	@Override
	public WeicheCity[] newArray(int size) {
		return new WeicheCity[size];
	}
}
