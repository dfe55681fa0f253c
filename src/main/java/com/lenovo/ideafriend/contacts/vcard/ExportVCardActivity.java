/*
 * Reads the selection and destination folder from the launching intent and starts a background
 * task that queries the matching contacts in _ID order. The task writes one vCard 3.0 record per
 * contact into a fresh numbered file, building N and FN from the display name and TEL and EMAIL
 * lines from the contact's data rows. Back on the main thread it shows a toast with the count and
 * path, or a failure toast, and then finishes the activity.
 */
package com.lenovo.ideafriend.contacts.vcard;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.widget.Toast;

import com.lenovo.ideafriend.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Locale;

/**
 * Writes the contacts chosen by the caller into a new vCard file on the storage, then closes.
 * Extras: exportselection (a selection on the contacts, e.g. "_id IN (4,9)"), dest_path (the
 * storage folder; the external storage when absent). The file is the first free 00001.vcf,
 * 00002.vcf ... in that folder.
 */
public class ExportVCardActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("dest_path");
        if (path == null) {
            path = Environment.getExternalStorageDirectory().getPath();
        }
        // A missing selection extra is passed on as a null selection, which the contacts provider
        // treats as every contact.
        new ExportTask(getIntent().getStringExtra("exportselection"), new File(path)).execute();
    }

    /** The first file name 00001.vcf, 00002.vcf ... that is not taken in the folder. */
    private static File getNewFile(File dir) {
        for (int i = 1; ; i++) {
            // Example: with 00001.vcf and 00002.vcf present, the loop checks 1 and 2 and returns
            // 00003.vcf; %05d pads to five digits, and Locale.US keeps the digits ASCII.
            File file = new File(dir, String.format(Locale.US, "%05d.vcf", i));
            if (!file.exists()) {
                return file;
            }
        }
    }

    /** A value as vCard 3.0 writes it: backslash, comma, semicolon and line breaks escaped. */
    static String escape(String value) {
        // Backslashes are doubled first so that the backslashes added by the later replacements
        // are not doubled again, and CRLF is replaced before LF so that a Windows line break
        // becomes a single \n. Example: a;b\c becomes a\;b\\c.
        return value.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,")
                .replace("\r\n", "\\n").replace("\n", "\\n");
    }

    /**
     * Any type other than home, mobile and work, custom types included, is written as VOICE.
     */
    private static String phoneType(int type) {
        switch (type) {
            case Phone.TYPE_HOME:
                return "HOME";
            case Phone.TYPE_MOBILE:
                return "CELL";
            case Phone.TYPE_WORK:
                return "WORK";
            default:
                return "VOICE";
        }
    }

    private class ExportTask extends AsyncTask<Void, Void, Integer> {
        private final String mSelection;
        private final File mDir;
        /**
         * Set in the background once the file name is chosen, and read in onPostExecute for the
         * success toast.
         */
        private File mFile;

        ExportTask(String selection, File dir) {
            mSelection = selection;
            mDir = dir;
        }

        /** The number of contacts written, or -1 when the file could not be written. */
        @Override
        protected Integer doInBackground(Void... params) {
            int count = 0;
            Cursor contacts = getContentResolver().query(Contacts.CONTENT_URI,
                    new String[] { Contacts._ID, Contacts.DISPLAY_NAME }, mSelection, null,
                    Contacts._ID);
            if (contacts == null) {
                return -1;
            }
            Writer writer = null;
            try {
                // If the folder can't be made, opening the stream below throws
                // FileNotFoundException, which is an IOException, so the export counts as failed.
                mDir.mkdirs();
                mFile = getNewFile(mDir);
                writer = new OutputStreamWriter(new FileOutputStream(mFile), "UTF-8");
                while (contacts.moveToNext()) {
                    // Columns 0 and 1 are _ID and DISPLAY_NAME from the projection; count grows
                    // only after a card is fully written.
                    writeContact(writer, contacts.getLong(0), contacts.getString(1));
                    count++;
                }
            } catch (IOException e) {
                // A failure partway leaves the cards written so far in the file but reports -1.
                count = -1;
            } finally {
                contacts.close();
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        // Closing flushes the buffered text, so a failure here also marks the
                        // export as failed.
                        count = -1;
                    }
                }
            }
            return count;
        }

        private void writeContact(Writer writer, long contactId, String displayName)
                throws IOException {
            StringBuilder card = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
            String name = displayName == null ? "" : displayName;
            // The display name is not split: it becomes the family part of N with the other four
            // parts empty, and FN carries the same text.
            card.append("N:").append(escape(name)).append(";;;;\r\n");
            card.append("FN:").append(escape(name)).append("\r\n");
            // Data rows come in _ID order, so phones and emails appear in the card in row id
            // order.
            Cursor data = getContentResolver().query(Data.CONTENT_URI,
                    new String[] { Data.MIMETYPE, Data.DATA1, Data.DATA2 },
                    Data.CONTACT_ID + "=?", new String[] { String.valueOf(contactId) }, Data._ID);
            if (data != null) {
                while (data.moveToNext()) {
                    String mimeType = data.getString(0);
                    String value = data.getString(1);
                    // Rows with an empty DATA1 are skipped; rows of other MIME types fall through
                    // both branches and add nothing.
                    if (value == null || value.length() == 0) {
                        continue;
                    }
                    if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        // For phone rows DATA2 holds the type; example: a mobile number 12345
                        // becomes TEL;TYPE=CELL:12345.
                        card.append("TEL;TYPE=").append(phoneType(data.getInt(2))).append(':')
                                .append(escape(value)).append("\r\n");
                    } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        card.append("EMAIL:").append(escape(value)).append("\r\n");
                    }
                }
                data.close();
            }
            writer.write(card.append("END:VCARD\r\n").toString());
        }

        @Override
        protected void onPostExecute(Integer count) {
            // -1 covers both a null contacts cursor and a write failure; zero matches still count
            // as success and report 0 with the path of the new, empty file.
            if (count < 0) {
                Toast.makeText(ExportVCardActivity.this, R.string.vcard_export_failed,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ExportVCardActivity.this,
                        getString(R.string.vcard_export_done, count, mFile.getPath()),
                        Toast.LENGTH_LONG).show();
            }
            // The activity shows no layout of its own and finishes in both cases once the toast is
            // shown.
            finish();
        }
    }
}
