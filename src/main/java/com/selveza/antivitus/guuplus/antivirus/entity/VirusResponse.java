package com.selveza.antivitus.guuplus.antivirus.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * The scan service's report for one MD5, read from its JSON by Gson (the field names are the JSON
 * keys). response_code: 1 done, 3 partial (some engines still to run), 0 unknown, -1 error.
 * A report that doesn't say otherwise counts as an error, and its engine map is empty, never null.
 */
public class VirusResponse implements Parcelable {

    public static final Creator<VirusResponse> CREATOR = new Creator<VirusResponse>() {
        @Override
        public VirusResponse createFromParcel(Parcel in) {
            return new VirusResponse(in);
        }

        @Override
        public VirusResponse[] newArray(int size) {
            return new VirusResponse[size];
        }
    };

    private int response_code = -1;
    private int positives;
    private HashMap<String, Scans> scans = new HashMap<>();

    public VirusResponse() {
    }

    protected VirusResponse(Parcel in) {
        response_code = in.readInt();
        positives = in.readInt();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            String engine = in.readString();
            scans.put(engine, Scans.CREATOR.createFromParcel(in));
        }
    }

    public int getResponse_code() {
        return response_code;
    }

    public int getPositives() {
        return positives;
    }

    public HashMap<String, Scans> getScans() {
        return scans;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(response_code);
        dest.writeInt(positives);
        dest.writeInt(scans.size());
        for (Map.Entry<String, Scans> entry : scans.entrySet()) {
            dest.writeString(entry.getKey());
            entry.getValue().writeToParcel(dest, flags);
        }
    }
}
