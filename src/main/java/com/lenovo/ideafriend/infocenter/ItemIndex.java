/*
 * Tile kinds the grid click handler switches on to pick a screen.
 */
package com.lenovo.ideafriend.infocenter;

public enum ItemIndex {
	Item_ipSetting,
	Item_numSearch,
	Item_weibo,
	Item_callerloc,
	Item_calllog_setting,
	Item_sms_setting,
	Item_backup,
	Item_restore,
	Item_le_backup,
	Item_about,
	Item_new
}
