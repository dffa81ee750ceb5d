/*
 * Carries a record of time-slot, line, station and seat fields between Android components, as both
 * a Parcelable and a Serializable. The Parcel constructor and writeToParcel move the fourteen
 * public fields in one fixed order. CREATOR lets the platform rebuild single instances and arrays
 * from a Parcel.
 */
package com.evterel.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 班次
 */

public class Banci implements Parcelable, Serializable {

    public long timeSlotId;
    public long lineId;
    public long stationId;
    public String hour;
    public long time;
    public String lineName;
    public String day;
    public int seats;
    public String timeSlot;
    public int ticket;
    public int type;
    public long id;
    public int restrict;
    public int model;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering one on only one side shifts every later read, so each field after it gets the
     * wrong value.
     */
    protected Banci(Parcel in) {
        timeSlotId = in.readLong();
        lineId = in.readLong();
        stationId = in.readLong();
        hour = in.readString();
        time = in.readLong();
        lineName = in.readString();
        day = in.readString();
        seats = in.readInt();
        timeSlot = in.readString();
        ticket = in.readInt();
        type = in.readInt();
        id = in.readLong();
        restrict = in.readInt();
        model = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timeSlotId);
        dest.writeLong(lineId);
        dest.writeLong(stationId);
        dest.writeString(hour);
        dest.writeLong(time);
        dest.writeString(lineName);
        dest.writeString(day);
        dest.writeInt(seats);
        dest.writeString(timeSlot);
        dest.writeInt(ticket);
        dest.writeInt(type);
        dest.writeLong(id);
        dest.writeInt(restrict);
        dest.writeInt(model);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    public static final Creator<Banci> CREATOR = new Creator<Banci>() {
        @Override
        public Banci createFromParcel(Parcel in) {
            return new Banci(in);
        }

        @Override
        public Banci[] newArray(int size) {
            // Only allocates the array, so every slot starts as null.
            return new Banci[size];
        }
    };
}
