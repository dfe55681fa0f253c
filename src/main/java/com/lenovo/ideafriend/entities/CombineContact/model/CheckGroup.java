/*
 * Parcelable holder for a group id, an item count and a list of CheckItems; only the id and the
 * count are written to a parcel.
 */
package com.lenovo.ideafriend.entities.CombineContact.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CheckGroup implements Parcelable {
    private int groupId;
    private int itemCount;
    private List<CheckItem> items = new ArrayList<>();

    /**
     * Reads groupId and then itemCount, the order writeToParcel writes them. Items are not
     * parcelled, so a rebuilt group starts with an empty list.
     */
    public static final Creator<CheckGroup> CREATEOR = new Creator<CheckGroup>() {

        @Override
        public CheckGroup[] newArray(int size) {

            return new CheckGroup[size];
        }

        @Override
        public CheckGroup createFromParcel(Parcel source) {
            CheckGroup checkGroup = new CheckGroup();
            checkGroup.groupId = source.readInt();
            checkGroup.itemCount = source.readInt();
            return checkGroup;
        }
    };

    /**
     * Android finds a Parcelable's creator through a static field named CREATOR, so this alias
     * exposes CREATEOR under that name.
     */
    public static final Creator<CheckGroup> CREATOR = CREATEOR;

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(groupId);
        dest.writeInt(itemCount);
    }

    /**
     * Appends one item to the list; it does not replace the list or change itemCount.
     */
    public void setItems(CheckItem checkItem) {
        items.add(checkItem);
    }
}
