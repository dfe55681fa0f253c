/*
 * Converts a feedback commit request into an Android Bundle, and the Bundle into a FeedbackInfo,
 * with the DATA_ key constants as the contract both directions share. Most fields pass through
 * unchanged under the same key, while the version code and the image list change shape on the way.
 */
package com.lenovo.feedback.feedback.query;

import android.os.Bundle;

import com.lenovo.feedback.network.feedback.CommitFeedbackRequest;
import com.lenovo.feedback.network.feedback.FeedbackInfo;
import com.lenovo.feedback.network.feedback.ImageInfo;

import java.util.ArrayList;

public class IntentModel{

	/**
	 * Not used by either conversion below.
	 */
	public static String INTENT_DATA_FID = "TopicId";

	public static String DATA_APPNAME = "appname";
	public static String DATA_EMAIL = "email";
	public static String DATA_TYPE = "tpye";
	public static String DATA_MSG = "msg";
	public static String DATA_USERNAME = "username";
	public static String DATA_PHONE = "phone";
	public static String DATA_TIME = "time";
	public static String DATA_PKGNAME = "pkgname";
	public static String DATA_HWVERSION = "hardwareVersion";
	public static String DATA_MODLE = "modle";
	public static String DATA_VERSIONNAME = "versionName";
	public static String DATA_VERSIONCODE = "versionCode";
	public static String DATA_IMAGE = "image";

	/**
	 * versionCode is stored as its decimal string, e.g. 12 becomes "12", which getFbInfoFormData
	 * parses back.
	 */
	public static Bundle getDataFromPacket(
			CommitFeedbackRequest.ReqCommitFeedback packet) {
		Bundle data = new Bundle();
		data.putString(DATA_APPNAME, packet.appName);
		data.putString(DATA_EMAIL, packet.email);
		data.putString(DATA_TYPE, packet.type);
		data.putString(DATA_MSG, packet.feedback);
		data.putString(DATA_USERNAME, packet.userName);
		data.putString(DATA_PHONE, packet.phone);
		data.putLong(DATA_TIME, packet.time);
		data.putString(DATA_PKGNAME, packet.pkgName);
		data.putString(DATA_HWVERSION, packet.hardwareVersion);
		data.putString(DATA_MODLE, packet.model);
		data.putString(DATA_VERSIONNAME, packet.versionName);
		data.putString(DATA_VERSIONCODE,
				String.valueOf(packet.versionCode));
		data.putStringArrayList(DATA_IMAGE,
				packet.image);
		return data;
	}

	/**
	 * Builds a FeedbackInfo from the given data bundle.
	 */
	public static FeedbackInfo getFbInfoFormData(
			Bundle data) {
		FeedbackInfo info = new FeedbackInfo();
		// getString yields null for any key the bundle lacks, so such fields stay null.
		info.appName = data.getString(DATA_APPNAME);
		// These fields have no bundle key: each result is marked as the user's own and carries no
		// extension data.
		info.bVoteSelf = true;
		info.ext = null;
		info.femail = data.getString(DATA_EMAIL);
		info.fmsg = data.getString(DATA_MSG);
		info.fname = data.getString(DATA_USERNAME);
		info.fphone = data.getString(DATA_PHONE);
		info.ftime = data.getLong(DATA_TIME);
		info.ftype = data.getString(DATA_TYPE);
		info.pkgName = data.getString(DATA_PKGNAME);
		info.hardwareVersion = data.getString(DATA_HWVERSION);
		info.model = data.getString(DATA_MODLE);
		// A missing key falls back to "0" and so to 0, while a non-numeric string makes parseInt
		// throw NumberFormatException.
		info.versionCode = Integer.parseInt(data.getString(DATA_VERSIONCODE, "0"));
		info.versionName = data.getString(DATA_VERSIONNAME);

		ArrayList<String> list = data.getStringArrayList(DATA_IMAGE);
		info.images = getInfoFromString(list);

		return info;
	}

	/**
	 * Wraps each path in an ImageInfo marked as already downloaded, in list order; a null or empty
	 * list yields null, not an empty list.
	 */
	private static ArrayList<ImageInfo> getInfoFromString(ArrayList<String> list) {

		ArrayList<ImageInfo> images = null;
		if(null != list && !list.isEmpty()){
			images = new ArrayList<ImageInfo>();
			ImageInfo imageInfo = null;
			for(String url : list){
				imageInfo = new ImageInfo();
				imageInfo.path = url;
				imageInfo.status = ImageInfo.STATUS_DOWNLOADED;
				images.add(imageInfo);
			}
		}
		return images;
	}

}
