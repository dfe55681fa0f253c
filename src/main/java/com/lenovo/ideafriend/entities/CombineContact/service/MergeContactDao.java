package com.lenovo.ideafriend.entities.CombineContact.service;

import android.content.Context;

import com.lenovo.ideafriend.entities.CombineContact.field.Field;
import com.lenovo.ideafriend.entities.CombineContact.util.ProgressListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Data access for combining duplicate contacts, by automatic or manual choice.
 */
public interface MergeContactDao {  
  /** 
   * merge raw contact list  
   */
  public void autoMergeFromRawContactIds(HashSet<Long> realMergeRawContactIds);
  
  /*
   * join 
   */
  public void joinContactsFromRawContactIds(List<Long> needMergeContactIds, boolean mannulChoise);
  
  /**
   * before merge, use it to initialize some data.
   * @param needMergeSet    raw contact ids to merge
   */
  public void beforeAutoMerge(HashSet<Long> needMergeSet);
  
  /**
   * Prepares data for a manual merge of the selected raw contact ids.
   */
  public void beforeManualMerge(HashSet<Long> selIds);
  
  /**
   * when merge complete, clear some data
   */
  public void afterAutoMerge();
  
  /**
   * when merge complete, clear some data
   */
  public void afterManualMerge();
  
  /**
   * use for clear old dao cache
   */
  public void refreshDaoForUsername(Context context);
  
  /**
   * close data access object.
   */
  public void clear();
  
  /**
   * find duplicate phone num in each contact.
   */
  public HashSet<Long> findDuplicatePhoneNumInEachContact(Map<Long, HashMap<Long, String>> allContactPhoneMap);
  
  /**
   * merge duplicatePhoneDataIdSet and delete duplicate phone num
   */
  public void mergeDuplicatePhoneNumInEachContact(HashSet<Long> duplicatePhoneDataIdSet);
  
  /**
   * get the phone numbers of all contacts.
   */
  public Map<Long, HashMap<Long, String>> getAllContactSimpleInfoOnlyPhone();
  
  /**
   * get all contacts which need to merge, divide into manual and auto.
   * @return Map<String, List<List<ContactSimpleInfo>>>
   */
  public Map<String, List<List<ContactSimpleInfo>>> getAllMergeContactsBySimple();
  
  /**
   * filte manual merge list
   */
  public void filteIgnoreManualMergeList(final List<List<ContactSimpleInfo>> allNeedMerge);
  
  /**
   * get group name by specified group source id
   */
  public String getGroupName(String groupSourceId);
  
  /**
   * Adds the raw ids of one group of contacts to the ignore list; getIgnoreRawIds returns them as
   * one set per group.
   */
  public void addIgnoreRawIds(List<ContactSimpleInfo> needIgnoreLists);
  
  public void clearIgnoreRawIds();
  
  public List<HashSet<Long>> getIgnoreRawIds();
  
  public void clearBatchApply();
  
  public List<List<ContactSimpleInfo>> getAutoMergeCache();
  
  public void commit();
  
  public void clearAutoMergeCache();
  
  /**
   * Takes a phone book contact id and returns a set of ids for that contact's data.
   */
  public HashSet<Long> getFullContactDataById(long phoneBookContactId);
  
  public void initManualRawContactId2FieldIdsCache(final HashSet<Long> selIds);
  
  public void setCancel(boolean isCancel);
  
  public void setTaskListener(ProgressListener proressListener);
  
  /**
   * The merge keeps resultRawContactId; the other raw contacts are merged into it, and the listed
   * email and phone data ids are deleted.
   */
  public void manualMergeFromRawContactIds(long resultRawContactId, HashSet<Long> mergeFromRawContactIdList, HashSet<Long> mDelEmailDataIds, HashSet<Long> mDelPhoneNumDataIds, long mPhotoId, int photoType, String photoTransferFilePath) ;

  public void setContext(Context context);

  public void initCachePhotoFieldByFieldIds(Set<Long> photoFieldIds);

  public Field getFieldByFieldId(long photoFieldId);

  public List<Field> getSelectContactByIds(List<Long> phoneIds);
  
  public List<List<ContactSimpleInfo>> getManualMergeCache();
  
  public void cleaManualMergeCache();

  /**
   * Maps a raw contact id to the id of the contact that owns it.
   */
  public long getRawContactId2ContactId(long firstRawContactId);
  
  /**
   * These two keys select the auto and manual groups in the map from getAllMergeContactsBySimple.
   */
  public static final String AUTO_MERGE_LIST = "auto_merge_list";      // a map key
  public static final String MANUAL_MERGE_LIST = "manual_merge_list";  // a map key
  
}
