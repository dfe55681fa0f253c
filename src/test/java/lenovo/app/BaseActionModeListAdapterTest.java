/*
 * Checks that a minimal anonymous subclass of BaseActionModeListAdapter stores added entries. In
 * NormalIcon mode it must bind a given row by hiding its icon mask view and clearing the entry's
 * checked state. The row is passed in as convertView and must come back as the same object.
 */
package lenovo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseActionModeListAdapterTest {

    /** A list's adapter holds its entries and binds a row out of action mode unchecked. */
    @Test
    public void subclassHoldsAndBindsItsEntries() {
        Context context = RuntimeEnvironment.getApplication();
        BaseActionModeListAdapter adapter = new BaseActionModeListAdapter(context) {
        };
        adapter.mItemMode = BaseActionModeListAdapter.ItemMode.NormalIcon;
        // The mask view is looked up by this id, so the ImageView below is given id 1 to match.
        adapter.mIconMaskViewId = 1;
        ActionModeListItemEntry entry = new ActionModeListItemEntry() {
        };
        // The entry is checked before binding, so the later false shows that getView cleared it.
        entry.setChecked(true);
        adapter.add(entry);

        FrameLayout row = new FrameLayout(context);
        ImageView mask = new ImageView(context);
        mask.setId(1);
        row.addView(mask);
        assertEquals(1, adapter.getCount());
        assertSame(row, adapter.getView(0, row, null));
        assertEquals(View.GONE, mask.getVisibility());
        assertEquals(false, entry.isChecked());
    }
}
