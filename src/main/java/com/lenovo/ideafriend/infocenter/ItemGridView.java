/*
 * Holds one grid tile: its kind, icon, label, and update badge flag.
 */
package com.lenovo.ideafriend.infocenter;

public class ItemGridView {
	ItemIndex index;
	int drawableId;
	int textStrId;
	boolean update;
}
