/*
 * Defines one shared string key constant for the about list.
 */
package com.lenovo.lenovoabout.utils;

public class AboutItemKey {
  public static final String KEY_ABOUT_LIST = "key_about_list";

}
