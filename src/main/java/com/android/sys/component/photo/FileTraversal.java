/*
 * Carries one folder's name and image paths across an Intent as a Parcelable. writeToParcel writes
 * the name and then the path list, and the Parcel constructor, reached through CREATOR, reads them
 * back in that same order.
 */
package com.android.sys.component.photo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个图片文件夹：文件夹名和其中图片的路径（按查询顺序，新的在前）。可放进 Intent 传给选图页。
 */
public class FileTraversal implements Parcelable {

    public String folderName;
    /**
     * Starts empty, so paths can be added to a new instance without a null check.
     */
    public List<String> filePaths = new ArrayList<String>();

    public FileTraversal() {
    }

    protected FileTraversal(Parcel in) {
        folderName = in.readString();
        // createStringArrayList returns null when a null list was written, so the field is reset
        // to an empty list and stays non-null after unparceling.
        filePaths = in.createStringArrayList();
        if (filePaths == null) {
            filePaths = new ArrayList<String>();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(folderName);
        dest.writeStringList(filePaths);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FileTraversal> CREATOR = new Creator<FileTraversal>() {
        @Override
        public FileTraversal createFromParcel(Parcel in) {
            return new FileTraversal(in);
        }

        @Override
        public FileTraversal[] newArray(int size) {
            return new FileTraversal[size];
        }
    };
}
