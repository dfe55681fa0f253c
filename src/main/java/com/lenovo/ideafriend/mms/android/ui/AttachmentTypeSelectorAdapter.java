/*
 * Builds the attachment choices for a list-style selector. getData turns a bitmask mode plus two
 * runtime settings into an ordered list of AttachmentListItem entries, each with a title, an icon
 * and a command code, and hands it to IconListAdapter. buttonToCommand maps a chosen row back to
 * its command, one of the 0 to 9 constants here.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.content.Context;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.mms.android.MmsConfig;

import java.util.ArrayList;
import java.util.List;

public class AttachmentTypeSelectorAdapter extends IconListAdapter {
    public static final int ADD_IMAGE = 0;
    public static final int TAKE_PICTURE = 1;
    public static final int ADD_VIDEO = 2;
    public static final int RECORD_VIDEO = 3;
    public static final int ADD_SOUND = 4;
    public static final int RECORD_SOUND = 5;
    public static final int ADD_SLIDESHOW = 6;
    public static final int ADD_VCARD = 7;
    public static final int ADD_VCALENDAR = 8;
    public static final int ADD_LOCATION = 9;
    /**
     * Mode values are single bits meant to be ORed together; getData reads only the
     * MODE_WITH_SLIDESHOW, MODE_WITH_FILE_ATTACHMENT and MODE_WITH_VCALENDAR bits.
     */
    public static final int MODE_WITH_SLIDESHOW = 1;
    public static final int MODE_WITHOUT_SLIDESHOW = 2;
    public static final int MODE_WITH_FILE_ATTACHMENT = 4;
    public static final int MODE_WITHOUT_FILE_ATTACHMENT = 8;
    public static final int MODE_WITH_VCALENDAR = 1 << 4;

    public AttachmentTypeSelectorAdapter(Context context, int mode) {
        super(context, getData(mode, context));
    }

    /**
     * buttonToCommand casts every item to AttachmentListItem, so a list passed here must hold only
     * that type.
     */
    public AttachmentTypeSelectorAdapter(Context context, List<IconListItem> data) {
        super(context, data);
    }

    /**
     * Adds a command code to an icon entry so a selection can be dispatched without relying on its
     * row number, which shifts when optional entries are left out.
     */
    public static class AttachmentListItem extends IconListItem {
        private int mCommand;

        public AttachmentListItem(String title, int resource, int command) {
            super(title, resource);
            mCommand = command;
        }

        public int getCommand() {
            return mCommand;
        }
    }

    public int buttonToCommand(int whichButton) {
        AttachmentListItem item = (AttachmentListItem) getItem(whichButton);
        return item.getCommand();
    }

    /**
     * Example: mode 1 | 4 | 16 = 21 adds both slideshow and vCalendar; mode 16 alone adds neither,
     * since vCalendar also needs the file-attachment bit.
     */
    protected static List<IconListItem> getData(int mode, Context context) {
        List<IconListItem> data = new ArrayList<IconListItem>(8);

        addItem(data, context.getString(R.string.attach_image),
                R.drawable.ic_attach_picture_holo_light, ADD_IMAGE);
        addItem(data, context.getString(R.string.attach_take_photo),
                R.drawable.ic_attach_capture_picture_holo_light, TAKE_PICTURE);
        addItem(data, context.getString(R.string.attach_video),
                R.drawable.ic_attach_video_holo_light, ADD_VIDEO);
        addItem(data, context.getString(R.string.attach_record_video),
                R.drawable.ic_attach_capture_video_holo_light, RECORD_VIDEO);

        // Picking audio is listed only when MmsConfig allows audio attachments, while recording
        // sound is always listed.
        if (MmsConfig.getAllowAttachAudio()) {
            addItem(data, context.getString(R.string.attach_sound),
                    R.drawable.ic_attach_audio_holo_light, ADD_SOUND);
        }

        addItem(data, context.getString(R.string.attach_record_sound),
                R.drawable.ic_attach_capture_audio_holo_light, RECORD_SOUND);

        if ((mode & MODE_WITH_SLIDESHOW) == MODE_WITH_SLIDESHOW) {
            addItem(data, context.getString(R.string.attach_slideshow),
                    R.drawable.ic_attach_slideshow_holo_light, ADD_SLIDESHOW);
        }
        if ((mode & MODE_WITH_FILE_ATTACHMENT) == MODE_WITH_FILE_ATTACHMENT) {
            if ((mode & MODE_WITH_VCALENDAR) == MODE_WITH_VCALENDAR) {
                addItem(data, context.getString(R.string.attach_vcalendar),
                        R.drawable.ic_vcalendar_attach_menu, ADD_VCALENDAR);
            }
        }
        addItem(data, context.getString(R.string.attach_vcard),
                R.drawable.ic_vcard_attach_menu, ADD_VCARD);

        // The location entry is left out when the operator is OVERSEA.
        if (IdeafriendAdapter.getOperator() != IdeafriendAdapter.Operaters.OVERSEA) {
            addItem(data, context.getString(R.string.attach_location),
                    R.drawable.ic_attach_location, ADD_LOCATION);
        }

        return data;
    }

    protected static void addItem(List<IconListItem> data, String title, 
            int resource, int command) {
        AttachmentListItem temp = new AttachmentListItem(title, resource, command);
        data.add(temp);
    }
}
