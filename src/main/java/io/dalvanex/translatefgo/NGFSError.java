/*
 * Carries one call's failure text through a Parcel: CREATOR makes an empty instance and fills it
 * with readFromParcel, which must read exactly what writeToParcel writes, a single string that may
 * be null.
 */
package io.dalvanex.translatefgo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What went wrong in one file call of INGFSService: the failure's message, or null when the call
 * succeeded. The service fills it and the Stub sends it back to the caller's own object.
 */
public class NGFSError implements Parcelable {
    public String message;

    public static final Creator<NGFSError> CREATOR = new Creator<NGFSError>() {
        public NGFSError createFromParcel(Parcel source) {
            NGFSError err = new NGFSError();
            err.readFromParcel(source);
            return err;
        }

        public NGFSError[] newArray(int size) {
            return new NGFSError[size];
        }
    };

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
    }

    /**
     * Also works on an existing object, so it overwrites message every time, with null too.
     */
    public void readFromParcel(Parcel source) {
        message = source.readString();
    }

    public int describeContents() {
        return 0;
    }
}
