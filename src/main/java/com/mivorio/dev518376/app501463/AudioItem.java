/*
 * A Parcelable that carries no fields: writeToParcel writes nothing and the creator builds a fresh
 * empty item, so every item reads back alike.
 */
package com.mivorio.dev518376.app501463;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The item that the audio service names in its broadcasts.
 */
public class AudioItem implements Parcelable {
    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Reads nothing from the parcel, matching writeToParcel, which leaves it untouched.
            return new AudioItem();
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
