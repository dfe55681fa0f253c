/*
 * Shows a DebugDialog whose groups come from an anonymous subclass overriding createItems, then
 * inspects the adapter of the dialog's ExpandableListView. It expects three groups, a title and
 * three children for the first group, and a preference group that lists the email value written
 * through AboutConfig. findIn locates the list by searching the dialog's view tree.
 */
package com.lenovo.lenovoabout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.debug.DebugDialog;
import com.lenovo.lenovoabout.debug.item.DebugGroupItem;
import com.lenovo.lenovoabout.debug.item.base.PreferenceGroupItem;
import com.lenovo.lenovoabout.debug.item.base.SystemInfoGroupItem;
import com.lenovo.lenovoabout.ui.debug.SystemPropertiesGroupItem;

/** The debug dialog lists the groups and items it is given. */
@RunWith(RobolectricTestRunner.class)
public class DebugDialogTest {

	@Test
	public void showsGroupsWithTheirItems() {
		final Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		final AboutConfig config = new AboutConfig(activity);
		// The value is committed before the dialog is built, so the preference group reads it when
		// it creates its items.
		config.edit().email("about@mail.example").commit();
		new DebugDialog(activity, "About debug") {
			@Override
			protected ArrayList<DebugGroupItem> createItems(Context context) {
				ArrayList<DebugGroupItem> items = new ArrayList<DebugGroupItem>();
				// The order added here fixes the group indexes the assertions use: 0 system
				// properties, 1 system info, 2 preferences.
				items.add(new SystemPropertiesGroupItem(config));
				items.add(new SystemInfoGroupItem());
				items.add(new PreferenceGroupItem(context, "about_config"));
				return items;
			}
		}.show();

		// The cast and lookup require the debug dialog to be an AlertDialog, which Robolectric
		// records as the latest one shown.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		ExpandableListView list = findIn(dialog.getWindow().getDecorView());
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(3, adapter.getGroupCount());
		// A null convertView makes the adapter build a fresh row for group 0.
		android.view.View row = adapter.getGroupView(0, false, null, list);
		assertEquals("系统配置信息", ((android.widget.TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals(3, adapter.getChildrenCount(0));
		boolean emailListed = false;
		DebugGroupItem prefs = (DebugGroupItem) adapter.getGroup(2);
		for (int i = 0; i < adapter.getChildrenCount(2); i++) {
			// The match is OR-ed over every child, so the email may sit at any position among the
			// stored preferences.
			emailListed |= "about@mail.example".equals(prefs.get(i).getSummary());
		}
		assertTrue(emailListed);
	}

	/**
	 * Searches depth-first, children in order, and returns the first ExpandableListView found, or
	 * null when the tree has none.
	 */
	private static ExpandableListView findIn(android.view.View v) {
		if (v instanceof ExpandableListView) {
			return (ExpandableListView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				ExpandableListView found = findIn(g.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
