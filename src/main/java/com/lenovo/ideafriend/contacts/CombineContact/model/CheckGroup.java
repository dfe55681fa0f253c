/*
 * Holds a group id and an item count that can travel through a Parcel. Only those two ints are
 * written and read back, in the same order, so a group rebuilt by the creator starts with the
 * empty item list from the field initializer.
 */
package com.lenovo.ideafriend.contacts.CombineContact.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CheckGroup implements Parcelable{

    private int groupId;
    private int itemCount;
    private List<CheckItem> items = new ArrayList<CheckItem>();

    public static final Parcelable.Creator<CheckGroup> CREATEOR = new Parcelable.Creator<CheckGroup>() {

		
		@Override
		public CheckGroup createFromParcel(Parcel source) {
			CheckGroup _group = new CheckGroup();
			// The reads must follow the order that writeToParcel uses: groupId first, then
			// itemCount.
			_group.groupId = source.readInt();
			_group.itemCount = source.readInt();
			return _group;
		}

		@Override
		public CheckGroup[] newArray(int size) {
			return new CheckGroup[size];
		}
	};

    /**
     * Android looks up the static field named CREATOR when it unparcels, so this field points at
     * the creator above.
     */
    public static final Parcelable.Creator<CheckGroup> CREATOR = CREATEOR;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(groupId);
        dest.writeInt(itemCount);
    }
    	
}
