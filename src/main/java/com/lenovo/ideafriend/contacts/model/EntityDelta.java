package com.lenovo.ideafriend.contacts.model;

import android.content.ContentValues;

/**
 * The changes made in the editor to one raw contact: its own values, kept as the original
 * ("before") and the edited ("after") state.
 */
public class EntityDelta {
    private ValuesDelta mValues;

    public EntityDelta(ValuesDelta values) {
        mValues = values;
    }

    public ValuesDelta getValues() {
        return mValues;
    }

    /** One row: the values read from the database and the values the editor changed. */
    public static class ValuesDelta {
        protected ContentValues mBefore;
        protected ContentValues mAfter;
        private boolean mFromTemplate;

        /**
         * After starts empty, so the getters give the database values until a key is edited.
         */
        public static ValuesDelta fromBefore(ContentValues before) {
            final ValuesDelta entry = new ValuesDelta();
            entry.mBefore = before;
            entry.mAfter = new ContentValues();
            return entry;
        }

        public void put(String key, byte[] value) {
            // An object not made by fromBefore has no after values; the first put creates them.
            ensureAfter();
            mAfter.put(key, value);
        }

        public void put(String key, int value) {
            ensureAfter();
            mAfter.put(key, value);
        }

        /** The edited value of the key where there is one, else the value read from the database. */
        public byte[] getAsByteArray(String key) {
            // containsKey, not a null check: an edit that put null hides the database value and
            // yields null.
            if (mAfter != null && mAfter.containsKey(key)) {
                return mAfter.getAsByteArray(key);
            }
            // With neither an edit nor a database row the answer is null.
            return mBefore == null ? null : mBefore.getAsByteArray(key);
        }

        /** Whether the row was made from a template (an empty row the user has not filled). */
        public void setFromTemplate(boolean isFromTemplate) {
            mFromTemplate = isFromTemplate;
        }

        private void ensureAfter() {
            if (mAfter == null) {
                mAfter = new ContentValues();
            }
        }

        @Override
        public String toString() {
            return "{ before=" + mBefore + ", after=" + mAfter + ", fromTemplate=" + mFromTemplate
                    + " }";
        }
    }
}
