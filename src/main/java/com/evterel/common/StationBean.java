/*
 * Carries a station's id, name, address, description, flags, sequence and time between Android
 * components, as both a Parcelable and a Serializable. The Parcel constructor and writeToParcel
 * must move the nine fields in the same order.
 */
package com.evterel.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class StationBean implements Parcelable, Serializable {

  public long id;
  public String name;

  public String address;
  public String describe;
  public int onOff;
  public int sequence;
  public boolean isTop;
  public boolean isDown;
  public long time;

  /**
   * Reads sequence last, matching the write order rather than the declaration order. Moving it on
   * only one side would corrupt the time and sequence values.
   */
  protected StationBean(Parcel in) {
    id = in.readLong();
    name = in.readString();
    address = in.readString();
    describe = in.readString();
    onOff = in.readInt();
    // Parcel here stores each boolean as a byte: 1 for true, 0 for false, and any nonzero byte
    // reads back as true.
    isTop = in.readByte() != 0;
    isDown = in.readByte() != 0;
    time = in.readLong();
    sequence = in.readInt();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(id);
    dest.writeString(name);
    dest.writeString(address);
    dest.writeString(describe);
    dest.writeInt(onOff);
    dest.writeByte((byte) (isTop ? 1 : 0));
    dest.writeByte((byte) (isDown ? 1 : 0));
    dest.writeLong(time);
    dest.writeInt(sequence);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<StationBean> CREATOR = new Creator<StationBean>() {
    @Override
    public StationBean createFromParcel(Parcel in) {
      return new StationBean(in);
    }

    @Override
    public StationBean[] newArray(int size) {
      return new StationBean[size];
    }
  };
}
