package com.mivorio.dev466877.app425943;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An audio item carried by the audio service's broadcasts.
 */
public class AudioItem implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes nothing, so an item carries no fields through a parcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
