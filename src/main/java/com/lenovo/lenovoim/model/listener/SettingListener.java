/*
 * Empty class with no members.
 */
package com.lenovo.lenovoim.model.listener;

public class SettingListener {
}
