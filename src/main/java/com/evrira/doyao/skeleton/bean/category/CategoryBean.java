/*
 * Category with an id, a name and a sort order. Gson can read each of the first two fields under
 * either of two keys, and Android components pass instances around as a Parcelable. writeToParcel
 * writes id, name and then sort, and readFromParcel reads them back in the same order when CREATOR
 * calls the Parcel constructor.
 */
package com.evrira.doyao.skeleton.bean.category;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CategoryBean implements Parcelable  {

    /**
     * Written as category_id, and read from either category_id or id; name follows the same scheme
     * with category_name and name.
     */
    @SerializedName(alternate = "id", value = "category_id")
    public String id;
    @SerializedName(alternate = "name", value = "category_name")
    public String name;
    public int sort;

    @Override
    public String toString() {
        return "CategoryBean [id=" + id + ", name=" + name + "]";
    }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The order must match readFromParcel; swapping two writes would swap the values read on the
    // other side.
    dest.writeString(this.id);
    dest.writeString(this.name);
    dest.writeInt(this.sort);
  }
  public void readFromParcel(Parcel in) {
    this.id = in.readString();
    this.name = in.readString();
    this.sort = in.readInt();
  }

  /**
   * createBean and newBeanArray are called only from the two overrides above them.
   */
  public static final Parcelable.Creator<CategoryBean> CREATOR = new Creator<CategoryBean>() {
    @Override
    public CategoryBean createFromParcel(Parcel in) {
      return createBean(in);
    }

    @Override
    public CategoryBean[] newArray(int size) {
      return newBeanArray(size);
    }


    public CategoryBean createBean(Parcel in){
      return  new CategoryBean(in);
    }
    public CategoryBean[] newBeanArray(int size) {
      return new CategoryBean[size];
    }

  };

  public CategoryBean(String id, String name, int sort) {
    super();
    this.id = id;
    this.name = name;
    this.sort = sort;
  }

  public CategoryBean(Parcel in) {
    super();
    readFromParcel(in);
  }
  /**
   * Gson uses this constructor, so absent keys leave empty strings and sort 1 rather than null and
   * 0.
   */
  public CategoryBean() {
    super();
    this.id = "";
    this.name = "";
    this.sort = 1;
  }

}
