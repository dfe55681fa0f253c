/*
 * Carries one schedule-table row between a cursor, alarm intents and the service that sends it.
 * Rows are read with ALL_PROJECTION and decoded through the COLUMN_ constants. The object travels
 * as a Parcelable extra on alarm intents and is rebuilt by CREATOR on the receiving side.
 */
package com.lenovo.ideafriend.mms.lenovo.schedule;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ScheduledMsg contains details of an Item in the Scheduled table.
 */
public class ScheduledMsg implements Parcelable {
    // Database access stuff
    
    public static final String[] ALL_PROJECTION = {
        "_id",
        "thread_id",
        "is_mms",
        "sched_msg_uri",
        "send_time_mills",
        "sim_id"};
    /**
     * Each index is the position of its column in ALL_PROJECTION. Reordering the array without
     * updating these constants breaks fillFromCursor.
     */
    public static final int COLUMN_ID                  = 0;
    public static final int COLUMN_THREAD_ID      = 1;
    public static final int COLUMN_IS_MMS         = 2;
    public static final int COLUMN_SCHEUDLED_URI = 3;
    public static final int COLUMN_SEND_TIME         = 4;
    public static final int COLUMN_SIM_ID = 5;
    
    //content value
    public long sendTime;
    public String scheduledUri;
    /**
     * A value of 1 marks an MMS; the sender treats any other value as SMS.
     */
    public int isMms;
    public long id;
    public long threadId;
    

    public static final Parcelable.Creator<ScheduledMsg> CREATOR
            = new Parcelable.Creator<ScheduledMsg>() {
        // Fields are read in exactly the order writeToParcel writes them: id, sendTime,
        // scheduledUri, threadId, isMms, simId. A change on one side must be mirrored on the
        // other.
        public ScheduledMsg createFromParcel(Parcel source) {
            ScheduledMsg message = new ScheduledMsg();
            message.id = source.readLong();
            message.sendTime = source.readLong();
            message.scheduledUri = source.readString();
            message.threadId = source.readLong();
            message.isMms = source.readInt();
            message.simId = source.readInt();
            
            return message;
        }

        public ScheduledMsg[] newArray(int size) {
            return new ScheduledMsg[size];
        }
    };

    public int simId;

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(sendTime);
        dest.writeString(scheduledUri);
        dest.writeLong(threadId);
        dest.writeInt(isMms);
        dest.writeInt(simId);
    }



}
