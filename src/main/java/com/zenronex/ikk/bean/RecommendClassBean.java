/*
 * Parcelable pair of String fields, id and name, which Android rebuilds from a Parcel through the
 * CREATOR factory.
 */
package com.zenronex.ikk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RecommendClassBean implements Parcelable {
	public static final Parcelable.Creator<RecommendClassBean> CREATOR = new Parcelable.Creator<RecommendClassBean>() {
		public RecommendClassBean createFromParcel(Parcel p) {
			return new RecommendClassBean(p);
		}

		public RecommendClassBean[] newArray(int size) {
			return new RecommendClassBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcels are positional: readFromParcel reads id then name in this same order, so the two
		// methods must change together.
		dest.writeString(id);
		dest.writeString(name);
	}

	public void readFromParcel(Parcel src) {
		id = src.readString();
		name = src.readString();
	}

	public RecommendClassBean(Parcel in) {
		readFromParcel(in);
	}

	public RecommendClassBean() {
		// Defaults to empty strings, whereas a parceled copy carries whatever was written, null
		// included.
		id = "";
		name = "";
	}

	public String id;

	public String name;

}
