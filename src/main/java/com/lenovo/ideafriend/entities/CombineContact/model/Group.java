/*
 * Plain group record with an id, source id, title and deleted and dirty flags; the constructors
 * fill the id and source id, and the last one also fills the title.
 */
package com.lenovo.ideafriend.entities.CombineContact.model;

public class Group {
  public long _id;
  public String sourceid;
  public String title;
  public int deleted;
  public int dirty;
  public Group() {
  }
  
  public Group(String currentUser, long id, String sourceId) {
    _id = id;
    sourceid = sourceId;
  }
  
  public Group(String currentUser, long id, String sourceId, String groupTitle) {
    _id = id;
    title = groupTitle;
    sourceid = sourceId;
  }
}
