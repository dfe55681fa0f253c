package com.lenovo.ideafriend.contacts;

import java.util.Iterator;
import java.util.List;

/**
 * Merges the items of a list that stand for the same thing (e.g. one phone number stored twice).
 */
public final class Collapser {
    private Collapser() {
    }

    /** An item that can absorb an equal item. */
    public interface Collapsible<T> {
        public boolean collapseWith(T t);

        public boolean shouldCollapseWith(T t);
    }

    /**
     * Collapses the list in place: of two items that should collapse, one absorbs the other,
     * which leaves the list.
     */
    public static <T extends Collapsible<T>> void collapseList(List<T> list) {
        // The size is fixed because absorbed items are set to null rather than removed, so indexes
        // stay valid during both loops.
        final int listSize = list.size();
        for (int i = 0; i < listSize; i++) {
            T iItem = list.get(i);
            if (iItem == null) {
                continue;
            }
            for (int j = i + 1; j < listSize; j++) {
                T jItem = list.get(j);
                if (jItem == null) {
                    continue;
                }
                // i is asked first; if neither item wants the other, both stay. The result of
                // collapseWith is not read.
                if (iItem.shouldCollapseWith(jItem)) {
                    iItem.collapseWith(jItem);
                    list.set(j, null);
                } else if (jItem.shouldCollapseWith(iItem)) {
                    jItem.collapseWith(iItem);
                    // Item i is gone, so its loop stops. Item j stays and is compared with later
                    // items when its own turn comes.
                    list.set(i, null);
                    break;
                }
            }
        }
        // Removes the absorbed items, along with any nulls the list held on entry.
        final Iterator<T> itr = list.iterator();
        while (itr.hasNext()) {
            if (itr.next() == null) {
                itr.remove();
            }
        }
    }
}
