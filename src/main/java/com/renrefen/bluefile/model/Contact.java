package com.renrefen.bluefile.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A contact: its nick and its phone number (tlf). Parcelable so AddContactActivity can hand it
 * back to MainActivity in an Intent extra.
 */
public class Contact implements Parcelable {

    public String nick,tlf;

    public Contact(String nick, String tlf) {
        this.nick=nick;
        this.tlf=tlf;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in createFromParcel: nick, then tlf.
        dest.writeString(nick);
        dest.writeString(tlf);
    }

    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first read fills nick and the second
            // fills tlf.
            return new Contact(in.readString(),in.readString());
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}
