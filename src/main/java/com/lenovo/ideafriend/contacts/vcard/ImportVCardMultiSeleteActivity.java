/*
 * Walks the external storage down to a fixed folder depth collecting .vcf files, shows their names
 * in a multiple-choice list with an OK button, and on OK hands the ticked files to a background
 * task. The task parses each file into Entry objects by unfolding lines, splitting each line into
 * property, parameters and value, and undoing quoted-printable and backslash escapes. It then
 * inserts each entry as a raw contact with its name, phone and email rows in one batch per
 * contact. mFiles and the list positions share indexes, which is how ticked rows map back to
 * files; the count of inserted contacts is toasted before the activity finishes.
 */
package com.lenovo.ideafriend.contacts.vcard;

import android.content.ContentProviderOperation;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lists the vCard (.vcf) files on the storage; the ones the user ticks are read and their
 * contacts (name, numbers, e-mail addresses) added to the account the caller names. Extras:
 * account_name, account_type, data_set (the destination account), set_result (whether the
 * caller wants RESULT_OK when the import is done).
 */
public class ImportVCardMultiSeleteActivity extends LenovoReaperActivity {
    /** How deep the storage is searched for vCard files. */
    private static final int MAX_DEPTH = 4;

    /**
     * Filled by findVCardFiles before the adapter is built; its order is the list order, so list
     * position i is mFiles.get(i).
     */
    private final List<File> mFiles = new ArrayList<File>();
    private ListView mListView;
    /**
     * Keeps a second tap on OK from starting another import while one runs; only importChecked
     * sets it, and the activity finishes when the task ends.
     */
    private boolean mImporting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIdeafriendBaseInterface().setActionBarTitle(R.string.vcard_import_title);
        // The search runs on the main thread before any view is built; depth 0 is the storage
        // root.
        findVCardFiles(Environment.getExternalStorageDirectory(), 0);
        if (mFiles.isEmpty()) {
            Toast.makeText(this, R.string.vcard_import_none, Toast.LENGTH_SHORT).show();
            // With no files there is nothing to pick, so the activity closes right after the
            // toast.
            finish();
            return;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_multiple_choice);
        for (File file : mFiles) {
            adapter.add(file.getName());
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mListView = new ListView(this);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(adapter);
        // Height 0 with weight 1 lets the list take all the space left above the OK button.
        layout.addView(mListView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importChecked();
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }

    private void findVCardFiles(File dir, int depth) {
        // listFiles returns null for an unreadable folder or for something that is not a folder,
        // and that simply ends this branch.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Example: with MAX_DEPTH 4, root/a/b/c/d/x.vcf is found, but root/a/b/c/d/e/x.vcf
                // is not, because the folder at depth 4 is listed without entering its subfolders.
                if (depth < MAX_DEPTH) {
                    findVCardFiles(file, depth + 1);
                }
            } else if (file.getName().toLowerCase().endsWith(".vcf")) {
                mFiles.add(file);
            }
        }
    }

    private void importChecked() {
        List<File> checked = new ArrayList<File>();
        SparseBooleanArray positions = mListView.getCheckedItemPositions();
        for (int i = 0; i < mFiles.size(); i++) {
            // Positions the user never touched read as false, as do rows that were ticked and then
            // unticked.
            if (positions.get(i)) {
                checked.add(mFiles.get(i));
            }
        }
        // An empty selection does nothing and leaves the screen open.
        if (!checked.isEmpty() && !mImporting) {
            mImporting = true;
            new ImportTask(checked).execute();
        }
    }

    /** One contact read from a vCard. */
    static class Entry {
        String mName;
        /**
         * Each phone is {number, type}, with the type as the decimal string of a Phone.TYPE_*
         * value that Integer.valueOf turns back into a number at insert time.
         */
        final List<String[]> mPhones = new ArrayList<String[]>();
        final List<String> mEmails = new ArrayList<String>();
    }

    /** A value as vCard writes it, with its escapes (\n, \, \; \: \\) undone. */
    static String unescape(String value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // A backslash at the very end has nothing to escape and is kept; any other escaped
            // character is kept without its backslash. Example: Smith\, J\nX becomes "Smith, J", a
            // line break, then X.
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(++i);
                sb.append(next == 'n' || next == 'N' ? '\n' : next);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The name parts of an N value (family;given;middle;prefix;suffix) as one display name. */
    private static String nameFromN(String value) {
        // The lookbehind splits only on unescaped semicolons, and -1 keeps trailing empty parts.
        // The order array reads prefix, given, middle, family, suffix; example: Doe;John;Q;Dr.;Jr.
        // becomes Dr. John Q Doe Jr., and empty parts add no spaces.
        String[] parts = value.split("(?<!\\\\);", -1);
        StringBuilder sb = new StringBuilder();
        int[] order = { 3, 1, 2, 0, 4 };
        for (int i : order) {
            if (i < parts.length && parts[i].trim().length() > 0) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(unescape(parts[i].trim()));
            }
        }
        return sb.toString();
    }

    private static int phoneType(String params) {
        // The checks run in the order CELL, HOME, WORK, so TYPE=HOME,CELL counts as mobile.
        String p = params.toUpperCase();
        if (p.contains("CELL")) {
            return Phone.TYPE_MOBILE;
        } else if (p.contains("HOME")) {
            return Phone.TYPE_HOME;
        } else if (p.contains("WORK")) {
            return Phone.TYPE_WORK;
        }
        return Phone.TYPE_OTHER;
    }

    /** A quoted-printable value ("=E6=9D=8E") as text in the CHARSET of params, UTF-8 if none. */
    static String decodeQuotedPrintable(String value, String params) throws IOException {
        Matcher charset = Pattern.compile("(?i)CHARSET=([^;]+)").matcher(params);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < value.length(); i++) {
            // A byte is decoded only when '=' has two characters after it and both are hex digits;
            // otherwise the character is copied unchanged. Example: A=3DB gives the bytes for A=B.
            int high = i + 2 < value.length() && value.charAt(i) == '='
                    ? Character.digit(value.charAt(i + 1), 16) : -1;
            int low = high < 0 ? -1 : Character.digit(value.charAt(i + 2), 16);
            if (low >= 0) {
                bytes.write(high * 16 + low);
                i += 2;
            } else {
                bytes.write(value.charAt(i));
            }
        }
        // The charset is the text after CHARSET= up to the next semicolon; an unknown name makes
        // toString throw UnsupportedEncodingException, an IOException, and the caller then skips
        // the whole file.
        return bytes.toString(charset.find() ? charset.group(1) : "UTF-8");
    }

    /** The contacts of a vCard file (versions 2.1 and 3.0; folded lines are joined). */
    static List<Entry> parse(File file) throws IOException {
        List<String> lines = new ArrayList<String>();
        // The file is always read as UTF-8; only quoted-printable values are decoded again in
        // their own charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(file), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                String last = lines.isEmpty() ? "" : lines.get(lines.size() - 1);
                // Tested before folding, so a continuation that starts with a space keeps it.
                // Example: NOTE;ENCODING=QUOTED-PRINTABLE:ab= followed by cd joins to
                // NOTE;ENCODING=QUOTED-PRINTABLE:abcd.
                if (last.endsWith("=") && last.toUpperCase().contains("QUOTED-PRINTABLE")) {
                    // A quoted-printable soft line break: the value goes on in this line.
                    lines.set(lines.size() - 1, last.substring(0, last.length() - 1) + line);
                } else if ((line.startsWith(" ") || line.startsWith("\t")) && !lines.isEmpty()) {
                    // vCard folding: one leading space or tab is dropped and the rest is appended
                    // to the previous line; a folded line with no line before it is kept as its
                    // own line.
                    lines.set(lines.size() - 1, lines.get(lines.size() - 1) + line.substring(1));
                } else {
                    lines.add(line);
                }
            }
        } finally {
            reader.close();
        }
        List<Entry> entries = new ArrayList<Entry>();
        Entry entry = null;
        String nValue = null;
        for (String line : lines) {
            // The first colon splits the line, so colons inside the value stay in the value; lines
            // with no colon are skipped.
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String head = line.substring(0, colon);
            String value = line.substring(colon + 1);
            int semicolon = head.indexOf(';');
            // Example: item1.TEL;TYPE=CELL:123 gives property TEL, params TYPE=CELL and value 123.
            String property = (semicolon < 0 ? head : head.substring(0, semicolon)).toUpperCase();
            String params = semicolon < 0 ? "" : head.substring(semicolon + 1);
            // A group prefix ("item1.TEL") does not change the property.
            property = property.substring(property.lastIndexOf('.') + 1);
            if (params.toUpperCase().contains("QUOTED-PRINTABLE")) {
                // Decoding happens before the property checks, so FN, N, TEL and EMAIL all see the
                // decoded text.
                value = decodeQuotedPrintable(value, params);
            }
            if ("BEGIN".equals(property) && "VCARD".equalsIgnoreCase(value.trim())) {
                // A new BEGIN:VCARD starts a fresh entry even when the previous one had no END,
                // and that unfinished entry is dropped.
                entry = new Entry();
                nValue = null;
            } else if (entry == null) {
                // Lines outside a BEGIN/END pair are ignored.
                continue;
            } else if ("END".equals(property)) {
                // FN wins over N whichever comes first in the card; the N value is used only when
                // no FN line set a name.
                if (entry.mName == null && nValue != null) {
                    entry.mName = nameFromN(nValue);
                }
                entries.add(entry);
                entry = null;
            } else if ("FN".equals(property)) {
                entry.mName = unescape(value.trim());
            } else if ("N".equals(property)) {
                // Only the last N line counts; it is kept raw and turned into a name at END.
                nValue = value;
            } else if ("TEL".equals(property) && value.trim().length() > 0) {
                entry.mPhones.add(new String[] { unescape(value.trim()),
                        String.valueOf(phoneType(params)) });
            } else if ("EMAIL".equals(property) && value.trim().length() > 0) {
                entry.mEmails.add(unescape(value.trim()));
            }
        }
        return entries;
    }

    private class ImportTask extends AsyncTask<Void, Void, Integer> {
        private final List<File> mChecked;

        ImportTask(List<File> checked) {
            mChecked = checked;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The destination account comes from the launching intent; absent extras are put as
            // null values.
            String accountName = getIntent().getStringExtra("account_name");
            String accountType = getIntent().getStringExtra("account_type");
            String dataSet = getIntent().getStringExtra("data_set");
            int count = 0;
            for (File file : mChecked) {
                List<Entry> entries;
                try {
                    entries = parse(file);
                } catch (IOException e) {
                    // A file that can't be read or decoded is skipped whole and adds nothing to
                    // the count.
                    continue;
                }
                for (Entry entry : entries) {
                    ArrayList<ContentProviderOperation> ops =
                            new ArrayList<ContentProviderOperation>();
                    // Operation 0 creates the raw contact, and every data row refers back to its
                    // id through withValueBackReference(..., 0), so this insert must stay first in
                    // the batch.
                    ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                            .withValue(RawContacts.ACCOUNT_NAME, accountName)
                            .withValue(RawContacts.ACCOUNT_TYPE, accountType)
                            .withValue(RawContacts.DATA_SET, dataSet).build());
                    // An entry with no name still gets a raw contact holding just its phones and
                    // emails.
                    if (entry.mName != null && entry.mName.length() > 0) {
                        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                                .withValue(StructuredName.DISPLAY_NAME, entry.mName).build());
                    }
                    for (String[] phone : entry.mPhones) {
                        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                                .withValue(Phone.NUMBER, phone[0])
                                .withValue(Phone.TYPE, Integer.valueOf(phone[1])).build());
                    }
                    for (String email : entry.mEmails) {
                        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                                .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                                .withValue(Email.DATA, email).build());
                    }
                    try {
                        // Each contact is its own batch, so a failure skips only that contact and
                        // leaves the ones already inserted in place.
                        getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                        count++;
                    } catch (Exception e) {
                        // this contact is skipped
                    }
                }
            }
            // The number of batches that succeeded, across all files.
            return count;
        }

        @Override
        protected void onPostExecute(Integer count) {
            Toast.makeText(ImportVCardMultiSeleteActivity.this,
                    getString(R.string.vcard_import_done, count), Toast.LENGTH_SHORT).show();
            // RESULT_OK is set only when the caller asked for it.
            if (getIntent().getBooleanExtra("set_result", false)) {
                setResult(RESULT_OK);
            }
            finish();
        }
    }
}
