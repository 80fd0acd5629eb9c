/*
 * Stores one doctor tag string in preferences, using "doctorTag" both as the preference file name
 * and as the entry key, so reads and writes from any instance built with a Context share that
 * value.
 */
package com.syteza.ngaridoctor.doctortag;

import android.content.Context;

import com.android.sys.prefs.PreferenceHelper;

public class DoctorTagStore {
    private PreferenceHelper storage;
    private String tagKey = "doctorTag";

    public DoctorTagStore(Context context) {
        this.storage = new PreferenceHelper(context, tagKey);
    }

    public String getDoctorTag() {
        // Returns an empty string when no tag has been saved yet, so callers never receive null
        // from this method.
        return storage.getString2(tagKey, "");
    }

    public boolean setDoctorTag(String tag) {
        // A null tag is rejected without touching storage and reported as false; any other string,
        // including an empty one, is written and the storage call's result is returned.
        if (tag == null)
            return false;
        return storage.putString(tagKey, tag);
    }
}
