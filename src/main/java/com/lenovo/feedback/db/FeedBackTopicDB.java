/*
 * Caches feedback topics in the feedback_topic table of the shared DbHelper database. Each row
 * carries a belong flag: 1 for topics passed in as the user's own, 0 otherwise. Votes cast on this
 * device are kept in feedback_vote, one fid per voted topic. batchInsert writes server lists in
 * one transaction. query reads them back newest first, rebuilding the image list and the local
 * vote flag. updateVoted records a vote and bumps the stored count. Every method needs
 * DbHelper.init to have run first.
 */
package com.lenovo.feedback.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lenovo.feedback.network.feedback.FeedbackInfo;
import com.lenovo.feedback.network.feedback.ImageInfo;
import com.lenovo.feedback.setting.UserModel;
import com.lenovo.feedback.util.LogUtil;
import com.lenovo.feedback.util.avatar.AvatarApi;

import java.util.ArrayList;

public class FeedBackTopicDB {
	public static final String TABLE_TOPIC = "feedback_topic";
	public static final String TABLE_VOTE = "feedback_vote";
	
	public static final String _ID = "_id";

	public static final String fid = "fid";
	public static final String fuid = "fuid";
	public static final String ftime = "ftime";
	public static final String fmsg = "fmsg";
	public static final String ftype = "ftype";
	public static final String fname = "fname";
	public static final String fphone = "fphone";

	/**
	 * The column is stored under the name ffemailtime, and both insert and query reach it only
	 * through this constant.
	 */
	public static final String femail = "ffemailtime";

	public static final String appName = "appName";
	public static final String pkgName = "pkgName";
	public static final String versionCode = "versionCode";
	public static final String versionName = "versionName";
	public static final String model = "model";
	public static final String hardwareVersion = "hardwareVersion";
	public static final String ext = "ext";
	public static final String log = "log";
	public static final String resolution = "resolution";
	public static final String softwareVersion = "softwareVersion";

	public static final String fLoginType = "fLoginType";
	public static final String fVersionName = "fVersionName";

	public static final String latestReplyTime = "latestReplyTime";
	public static final String vote = "vote";
	public static final String imageList = "imageList";
	public static final String voteSelf = "voteSelf";
	public static final String belong = "belong";
	
	/**
	 * 更新投票数时的操作锁
	 */
	private static Object mSyncObject = new Object();
	
	public static void creatTopicTable(SQLiteDatabase db) {
		try {
			String sql = "CREATE TABLE " + TABLE_TOPIC + "(" + _ID
					+ " INTEGER PRIMARY KEY," + fid + " TEXT," + fuid
					+ " TEXT," + ftime + " LONG," + fmsg + " TEXT," + ftype
					+ " TEXT," + fname + " TEXT," + fphone + " TEXT," + femail
					+ " TEXT," + appName + " TEXT," + pkgName + " TEXT,"
					+ versionCode + " INTEGER," + versionName + " TEXT,"
					+ model + " TEXT," + hardwareVersion + " TEXT,"
					+ ext + " TEXT," + log + " TEXT," + resolution + " TEXT,"
					+ softwareVersion + " TEXT," + fLoginType + " TEXT,"
					+ fVersionName + " TEXT," + latestReplyTime + " LONG,"
					+ vote + " TEXT," + voteSelf + " INTEGER,"
					+ imageList + " TEXT," + belong + " INTEGER" + ");";
			db.execSQL(sql);
		} catch (Exception e) {
			LogUtil.error(FeedBackTopicDB.class, "creatTopicTable", e);
		}
	}
	
	/**
	 * A null or empty list returns before any database work. Any exception ends the transaction
	 * without marking it successful, so none of the rows from that call are kept. Nothing here
	 * stops the same fid from being stored twice.
	 */
	public static void batchInsert(ArrayList<FeedbackInfo> infos, boolean belongToMe) {
		if(infos == null || infos.size() <= 0)
			return;
		
		try {
			DbHelper.db().beginTransaction();
			
			for(FeedbackInfo info : infos){
				ContentValues values = getInsertContentValues(info, belongToMe);
				DbHelper.db().insert(TABLE_TOPIC, null, values);
			}
			
			DbHelper.db().setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.error(FeedBackTopicDB.class, "batchInsert", e);
		} finally{
			DbHelper.db().endTransaction();
		}
	}
	
	private static ContentValues getInsertContentValues(FeedbackInfo info, boolean belongToMe) {
		ContentValues values = new ContentValues();
		values.put(fid, info.fid);
		values.put(fuid, info.fuid);
		values.put(ftime, info.ftime);
		values.put(fmsg, info.fmsg);
		values.put(ftype, info.ftype);
		values.put(fname, info.fname);
		values.put(fphone, info.fphone);
		values.put(femail, info.femail);

		values.put(appName, info.appName);
		values.put(pkgName, info.pkgName);
		values.put(versionCode, info.versionCode);
		values.put(versionName, info.versionName);
		values.put(model, info.model);
		values.put(hardwareVersion, info.hardwareVersion);
		// ext is stored in AvatarApi's label form, and query turns it back with parseLabel.
		values.put(ext, AvatarApi.generateLabel(info.ext));
		values.put(log, info.log);
		values.put(resolution, info.resolution);
		values.put(softwareVersion, info.softwareVersion);
		values.put(fLoginType, info.fLoginType);
		values.put(fVersionName, info.fVersionName);
		values.put(latestReplyTime, info.latestReplyTime);
		values.put(vote, info.vote);
		if(belongToMe){
			values.put(belong, 1);
		}else{
			values.put(belong, 0);
		}
		// 图片地址以空格分隔保存
		if(info.images != null && info.images.size() > 0){
			String image_urls = null;
			for(ImageInfo image : info.images){
				if(image_urls == null){
					image_urls = image.image;
				}else{
					image_urls += (" " + image.image);
				}
			}
			values.put(imageList, image_urls);
		}
		
		return values;
	}
	
	/**
	 * This is a thin wrapper with no grouping or having clauses.
	 */
	public static Cursor query(String[] projection, String selection,
			String[] selectionArgs, String sortOrder, String limit) {
		return DbHelper.db().query(TABLE_TOPIC, projection, selection,
				selectionArgs, null, null, sortOrder, limit);
	}
	
	/**
	 * Returns one belong partition, newest ftime first. On an exception it logs the error and
	 * returns the rows read so far.
	 */
	public static ArrayList<FeedbackInfo> query(Context context, int offset, String suid, boolean belongToMe) {
		ArrayList<FeedbackInfo> list = new ArrayList<FeedbackInfo>();
		Cursor c = null;
		try {
			String selection = belong+ "=" + (belongToMe ? 1 : 0);
			String[] selectionArgs = null;
			String sortOrder = ftime + " DESC";
			// suid only switches the user filter on. The value compared is the current UserModel
			// user id, not suid.
			if(!TextUtils.isEmpty(suid)){
				String userid = UserModel.getInstance(context).getUserId();
				selection += " AND " + fuid + "=?";
				selectionArgs = new String[] { String.valueOf(userid) };
			}
			
			// The page limit is appended to the sort order because the limit argument is passed as
			// null. For example, a page count of 20 and an offset of 40 give "ftime DESC LIMIT 20
			// OFFSET 40", which is rows 41 to 60. A negative offset returns every matching row.
			if(offset >= 0){
				String sql = " LIMIT "+ AvatarApi.getInstance(context).getOneTopicPageCount() + " OFFSET " + offset;
				sortOrder += sql;
			}
			
			c = query(null, selection, selectionArgs, sortOrder, null);

			if (c != null ) {
				while(c.moveToNext()){
					FeedbackInfo info = new FeedbackInfo();
					info.fid = c.getString(c.getColumnIndex(fid));
					info.fuid = c.getString(c.getColumnIndex(fuid));
					info.ftime = c.getLong(c.getColumnIndex(ftime));
					info.fmsg = c.getString(c.getColumnIndex(fmsg));
					info.ftype = c.getString(c.getColumnIndex(ftype));
					info.fname = c.getString(c.getColumnIndex(fname));
					info.fphone = c.getString(c.getColumnIndex(fphone));
					info.femail = c.getString(c.getColumnIndex(femail));

					info.appName = c.getString(c.getColumnIndex(appName));
					info.pkgName = c.getString(c.getColumnIndex(pkgName));
					info.versionCode = c.getInt(c.getColumnIndex(versionCode));
					info.versionName = c.getString(c.getColumnIndex(versionName));
					info.hardwareVersion = c.getString(c.getColumnIndex(hardwareVersion));
					info.ext = AvatarApi.parseLabel(c.getString(c.getColumnIndex(ext)));
					info.log = c.getString(c.getColumnIndex(log));
					info.resolution = c.getString(c.getColumnIndex(resolution));
					info.softwareVersion = c.getString(c.getColumnIndex(softwareVersion));
					info.fLoginType = c.getString(c.getColumnIndex(fLoginType));
					info.fVersionName = c.getString(c.getColumnIndex(fVersionName));
					info.latestReplyTime = c.getLong(c.getColumnIndex(latestReplyTime));
					// The vote column is declared TEXT but read as an int, relying on SQLite's
					// type conversion.
					info.vote = c.getInt(c.getColumnIndex(vote));
					// This runs one extra query against the vote table for each row.
					info.bVoteSelf = isVoted(info.fid);
					
					String image_urls = c.getString(c.getColumnIndex(imageList));
					if(image_urls != null){
						String[] images = image_urls.split(" ");
						if(images != null && images.length > 0){
							info.images = new ArrayList<ImageInfo>();
							for(String image : images){
								info.images.add(new ImageInfo(image));
							}
						}
					}
					
					
					list.add(info);
				}
			}

		} catch (Exception e) {
			LogUtil.error(FeedBackTopicDB.class, "query", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return list;
	}
	
	/**
	 * Only the topic rows of one partition are deleted; feedback_vote is left untouched.
	 */
	public static void clear(boolean belongToMe) {
		try {
			String where = belong + "=?";
			String[] args = { String.valueOf(belongToMe ? 1 : 0) };

			DbHelper.db().delete(TABLE_TOPIC, where, args);
		} catch (Exception e) {
			LogUtil.error(FeedBackTopicDB.class, "clear", e);
		}
	}
	
	public static Cursor rawQuery(String sql) {
		return DbHelper.db()
				.rawQuery(sql, null);
	}
	
	/**
	 * Reads the vote count from the first row with this fid. It returns 0 when there is no such
	 * row or on error.
	 */
	public static int getVotedCount(String topicID) {
		int count = 0;
		Cursor c = null;
		try {
			c = DbHelper.db()
					.query(TABLE_TOPIC, null, fid + "=?",
							new String[] {  topicID }, null,
							null, null);

			if (c != null && c.getCount() > 0) {
			
				c.moveToFirst();
				
				count = c.getInt(c.getColumnIndex(vote));
			}

		} catch (Exception e) {
			LogUtil.error(FeedBackTopicDB.class, "getVotedCount", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return count;
	}
	
	/**
	 * The vote is recorded before the count is read. The stored count then becomes that count plus
	 * one on every row with this fid; for example, 4 becomes 5. If the topic is not cached, the
	 * update changes no rows, but the vote still stays recorded.
	 */
	public static void updateVoted(String topicID){
		if(!isVoted(topicID)){
			vote(topicID);
			String where =  fid + "=?";
			String[] whereArgs = { topicID };
			try {
				int count = getVotedCount(topicID);
				
				ContentValues values = new ContentValues();
				values.put(vote, count + 1);

				synchronized (mSyncObject) {
					DbHelper.db().update(TABLE_TOPIC, values,
							where, whereArgs);
				}
			} catch (Exception e) {
				LogUtil.error(FeedBackTopicDB.class, "updateVoted", e);
			}
		}
	}
	
	/**
	 * The table has no key or unique constraint, so keeping one row per fid depends on vote
	 * checking isVoted first.
	 */
	public static void creatVoteTable(SQLiteDatabase db) {
		try {
			String sql = "CREATE TABLE " + TABLE_VOTE + "(" + fid + " TEXT);";
			db.execSQL(sql);
		} catch (Exception e) {
			LogUtil.error(FeedBackTopicDB.class, "creatVoteTable", e);
		}
	}
	
	/**
	 * Returns true when any vote row has this fid. If the query throws, for instance because the
	 * database is not open, the error is logged and the result is false.
	 */
	public static boolean isVoted(String topicId) {
		String where = fid + "=?";
		String[] selectionArgs = { topicId };

		boolean isVote = false;
		Cursor cursor = null;
		try {
			cursor = DbHelper
					.db()
					.query(TABLE_VOTE, null, where, selectionArgs,
							null, null, null);
			if (cursor.moveToFirst()) {
				isVote = true;
			}
		} catch (Exception e) {
			LogUtil.error(FeedBackTopicDB.class, "isVoted", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return isVote;
	}
	
	/**
	 * Inserts the fid only when no vote row exists yet, so calling it again for a voted topic does
	 * nothing.
	 */
	public static void vote(String topicId) {
		if(!isVoted(topicId)){
			try {
				ContentValues values = new ContentValues();
				values.put(fid, topicId);
				
				DbHelper.db().insert(TABLE_VOTE, null, values);
			} catch (Exception e) {
				LogUtil.error(FeedBackTopicDB.class, "vote", e);
			}
		}
	}
}
