/*
 * Holds one page description, a fragment class with its title and argument bundle, and carries it
 * through a Parcel. writeToParcel writes the class, then the bundle, then the title, and the
 * private Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.zenronex.ikk.activity;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

public class FragmentPageBean implements Parcelable {
    private Class<? extends Fragment> fragmentClz;
    private Bundle bundle;
    private String title;

    public FragmentPageBean() {
        super();
    }

    public FragmentPageBean(Class<? extends Fragment> fragmentClz, String title,
            Bundle bundle) {
        super();
        this.fragmentClz = fragmentClz;
        this.title = title;
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public Class<? extends Fragment> getFragmentClz() {
        return fragmentClz;
    }

    public void setFragmentClz(Class<? extends Fragment> fragmentClz) {
        this.fragmentClz = fragmentClz;
    }

    @Override
    public String toString() {
        return "FragmentPageBean [fragmentClz=" + fragmentClz + ", title=" + getTitle() + ", bundle=" + bundle + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order class, bundle, title must match the reads in the Parcel constructor; a Class
        // object goes through as Serializable.
        dest.writeSerializable(fragmentClz);
        dest.writeParcelable(bundle, 1);
        dest.writeString(getTitle());
    }

    private FragmentPageBean(Parcel in) {
        // Unchecked cast: whatever Serializable was written first is assumed to be a Fragment
        // subclass.
        fragmentClz = (Class<? extends Fragment>) in.readSerializable();
        // Bundle's class loader is passed so the Bundle can be rebuilt when read.
        bundle = in.readParcelable(Bundle.class.getClassLoader());
        setTitle(in.readString());
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<FragmentPageBean> CREATOR = new Creator<FragmentPageBean>() {

        @Override
        public FragmentPageBean[] newArray(int size) {
            return new FragmentPageBean[size];
        }

        @Override
        public FragmentPageBean createFromParcel(Parcel source) {
            return new FragmentPageBean(source);
        }
    };

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
