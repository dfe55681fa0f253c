package com.lenovo.lps.reaper.sdk.j;

/**
 * An event's upload priority, stored by ordinal in the EVENT table's PRIO column: LV0 the normal
 * batch, LV1 sent first.
 */
public enum Priority {
	/**
	 * The ordinal is what gets stored: reordering the constants changes the meaning of stored PRIO
	 * values.
	 */
	LV0,
	LV1
}
