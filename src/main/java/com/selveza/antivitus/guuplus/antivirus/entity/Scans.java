/*
 * Holds one engine's verdict string and carries it through a Parcel, where VirusResponse writes
 * and reads each one right after its engine name.
 */
package com.selveza.antivitus.guuplus.antivirus.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One engine's verdict in a VirusResponse: "safe", or the name of what it detected.
 */
public class Scans implements Parcelable {

    public static final Creator<Scans> CREATOR = new Creator<Scans>() {
        @Override
        public Scans createFromParcel(Parcel in) {
            return new Scans(in);
        }

        @Override
        public Scans[] newArray(int size) {
            return new Scans[size];
        }
    };

    private String result;

    public Scans() {
    }

    protected Scans(Parcel in) {
        // Must read exactly what writeToParcel writes, in the same order, or every VirusResponse
        // entry after this one is read out of step.
        result = in.readString();
    }

    public String getResult() {
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(result);
    }
}
