/*
 * Serializable holder for one contact, with its row id, source id, op text and starred flag, plus
 * lists of its Field entries and Groups that both start empty.
 */
package com.lenovo.ideafriend.entities.CombineContact.model;

import com.lenovo.ideafriend.entities.CombineContact.field.Field;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Contact implements Serializable{
  private static final long serialVersionUID = -7277670421067527113L;
  public long _id;
  public String sourceid;
  public String op;
  public int starred;
  public List<Field> fields = new ArrayList<Field>();
  public List<Group> groups = new ArrayList<Group>();
}
