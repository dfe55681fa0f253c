/*
 * Holds the values an about screen shows and passes them between components as a Parcelable. These
 * are a channel value, a weibo name and URL, a QQ group number, an email address, an icon resource
 * id and three flags. writeToParcel and the Parcel constructor must handle the fields in the same
 * order: five strings, then one int, then three flag bytes. Values built with either public
 * constructor survive a round trip through a Parcel unchanged, provided the two methods stay in
 * step.
 */
package com.lenovo.lenovoabout.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class AboutItem implements Parcelable {

    private String mChanelValue = "all";
    private String mSinaName = "@SampleContacts";
    private String mSinaUrl = "http://weibo.example/samplecontacts";
    private String mQQGroupNum = "100000000";
    private String mEmailAddress = "support@samplecontacts.example";
    private int mResIcon = -1;
    private boolean bAutoUpdate = true;
    private boolean bRowVersion = false;
    private boolean bCmcc = false;

    public String getWeibo(){
        return mSinaName;
    }

    public String getWeiboURL() {
        return mSinaUrl;
    }

    public String getQQGroup(){
        return mQQGroupNum;
    }

    public String getEmail(){
        return mEmailAddress;
    }

    public int getIcon(){
        return mResIcon;
    }
    
    /**
     * Returns the channel value passed as the first constructor argument.
     */
    public String getProjectName(){
        return mChanelValue;
    }

    public boolean getAutoUpdate(){
        return bAutoUpdate;
    }

    public boolean getRowVersion(){
        return bRowVersion;
    }

    public boolean getCmcc(){
        return bCmcc;
    }


    /**
     * Leaves bCmcc at its field default of false. Use the nine-argument constructor to set that
     * flag.
     */
    public AboutItem(String chanelValue, String sinaWeiboName, String sinaWeiboUrl, String qqGroupNum, String emailAddress, int resIcon,
        boolean isAutoUpdate, boolean isRowVersion) {
        super();
        mChanelValue = chanelValue;
        mSinaName = sinaWeiboName;
        mSinaUrl = sinaWeiboUrl;
        mQQGroupNum = qqGroupNum;
        mEmailAddress = emailAddress;
        mResIcon = resIcon;
        bAutoUpdate = isAutoUpdate;
        bRowVersion = isRowVersion;
    }

    public AboutItem(String chanelValue, String sinaWeiboName, String sinaWeiboUrl,
                     String qqGroupNum, String emailAddress, int resIcon,
                     boolean isAutoUpdate, boolean isRowVersion, boolean isCmcc) {
        super();
        mChanelValue = chanelValue;
        mSinaName = sinaWeiboName;
        mSinaUrl = sinaWeiboUrl;
        mQQGroupNum = qqGroupNum;
        mEmailAddress = emailAddress;
        mResIcon = resIcon;
        bAutoUpdate = isAutoUpdate;
        bRowVersion = isRowVersion;
        bCmcc = isCmcc;
    }

    /**
     * createFromParcel hands off to the Parcel constructor, so the read order is defined in one
     * place only. newArray just allocates an array of the requested size.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public AboutItem createFromParcel(Parcel in) {
            return new AboutItem(in);
        }

        @Override
        public AboutItem[] newArray(int size) {
            return new AboutItem[size];
        }

    };

    public static Parcelable.Creator getCreator() {
        return CREATOR;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering or adding a
     * field in one method without the other shifts every later value into the wrong field. Each
     * flag is true only when its byte is exactly 1.
     */
    public AboutItem(Parcel in) {
        mChanelValue = in.readString();
        mSinaName = in.readString();
        mSinaUrl = in.readString();
        mQQGroupNum = in.readString();
        mEmailAddress = in.readString();
        mResIcon = in.readInt();
        bAutoUpdate = in.readByte() == 1;
        bRowVersion = in.readByte() == 1;
        bCmcc = in.readByte() == 1;
    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mChanelValue);
        dest.writeString(mSinaName);
        dest.writeString(mSinaUrl);
        dest.writeString(mQQGroupNum);
        dest.writeString(mEmailAddress);
        dest.writeInt(mResIcon);
        // Each flag is stored as one byte, 1 for true and 0 for false, matching the == 1 test in
        // the Parcel constructor.
        dest.writeByte((byte) (bAutoUpdate ? 1 : 0));
        dest.writeByte((byte) (bRowVersion ? 1 : 0));
        dest.writeByte((byte) (bCmcc ? 1 : 0));

    }


}
