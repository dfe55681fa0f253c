package com.lenovo.ideafriend.mms.lenovo.cbsms;

import com.android.internal.telephony.GsmAlphabet;
import com.android.internal.telephony.SmsHeader;

import java.io.UnsupportedEncodingException;

/**
 * One GSM cell broadcast page (3GPP TS 23.041 9.4.1): a 6-byte header (serial number, message
 * identifier, data coding scheme, page parameter) and up to 82 bytes of content, coded as the
 * data coding scheme (TS 23.038 5) says.
 */
public class GsmCbSmsMessage {
    private static final int HEADER_LENGTH = 6;
    private static final int PAGE_CONTENT_LENGTH = 82;

    /** Display modes: geographical scope 0 (cell wide, immediate) shows at once. */
    public static final int DISPLAY_MODE_IMMEDIATE = 0;
    public static final int DISPLAY_MODE_NORMAL = 1;

    private byte[] mPdu;
    private int mSerialNumber;
    private int mMessageID;
    private int mDataCodingScheme;
    private String mMessageBody;
    private SmsHeader mUserDataHeader;

    public GsmCbSmsMessage() {
    }

    /**
     * Same message seen again: same identifier, serial number (message code and update number),
     * geographical scope and location.
     */
    public static boolean isDuplicateMessage(int oldCbsn, int oldCbmid, int oldGeoScope, int oldPlc,
            int newCbsn, int newCbmid, int newGeoScope, int newPlc) {
        // All four must match. The geographical scope and location come from the caller.
        return oldCbmid == newCbmid && oldCbsn == newCbsn && oldGeoScope == newGeoScope
                && oldPlc == newPlc;
    }

    /** Returns null when the pdu is shorter than the page header. */
    public static GsmCbSmsMessage createFromPdu(byte[] pdu) {
        if (pdu == null || pdu.length < HEADER_LENGTH) {
            return null;
        }
        GsmCbSmsMessage msg = new GsmCbSmsMessage();
        msg.mPdu = pdu;
        // Big-endian, bytes 0-1. The top two bits are the geographical scope. For example, 0x40
        // 0x12 gives 16402, whose scope is 1.
        msg.mSerialNumber = ((pdu[0] & 0xff) << 8) | (pdu[1] & 0xff);
        msg.mMessageID = ((pdu[2] & 0xff) << 8) | (pdu[3] & 0xff);
        // Byte 5, the page parameter, is not read.
        msg.mDataCodingScheme = pdu[4] & 0xff;
        msg.mMessageBody = msg.decodeContent(HEADER_LENGTH,
                Math.min(pdu.length - HEADER_LENGTH, PAGE_CONTENT_LENGTH));
        return msg;
    }

    private String decodeContent(int offset, int length) {
        int dcs = mDataCodingScheme;
        // The coding group is the high nibble of the data coding scheme.
        int group = (dcs & 0xf0) >> 4;
        String body;
        if (group == 0x01 && (dcs & 0x0f) == 0x01) {
            // UCS2, the first two bytes being the language
            body = ucs2(offset + 2, length - 2);
        } else if ((group & 0x0c) == 0x04 || group == 0x09) {
            // general data coding / message with user data header: bits 3-2 give the alphabet
            int alphabet = (dcs & 0x0c) >> 2;
            int headerBytes = 0;
            if (group == 0x09 && length > 0) {
                // The first content byte is the header length, not counting itself, so a value of
                // 5 makes 6 header bytes. The count is capped at the content length.
                headerBytes = Math.min((mPdu[offset] & 0xff) + 1, length);
                byte[] header = new byte[headerBytes - 1];
                System.arraycopy(mPdu, offset + 1, header, 0, header.length);
                // Only this group sets the header; in every other case it stays null.
                mUserDataHeader = SmsHeader.fromByteArray(header);
            }
            if (alphabet == 0x02) {
                body = ucs2(offset + headerBytes, length - headerBytes);
            } else if (alphabet == 0x01) {
                body = eightBit(offset + headerBytes, length - headerBytes);
            } else {
                // the text starts on the next septet boundary after the header
                int headerSeptets = (headerBytes * 8 + 6) / 7;
                // For 82 bytes there are 656 / 7 = 93 septets, minus 7 for the header, which
                // leaves 86 to decode, shifted by the fill bits.
                body = GsmAlphabet.gsm7BitPackedToString(mPdu, offset + headerBytes,
                        length * 8 / 7 - headerSeptets, headerSeptets * 7 - headerBytes * 8,
                        0, 0);
            }
        } else if (group == 0x0f && (dcs & 0x04) != 0) {
            // Group 0xF with bit 2 set carries 8-bit data.
            body = eightBit(offset, length);
        } else {
            // All other cases are read as packed 7-bit: 82 bytes give 93 septets.
            body = GsmAlphabet.gsm7BitPackedToString(mPdu, offset, length * 8 / 7);
            if (group == 0x01 && body.length() > 3) {
                // 7 bit with the language (two letters and a CR) before the text
                body = body.substring(3);
            }
        }
        // the page is padded with CRs (TS 23.041 9.4.1.2.4)
        int end = body.length();
        // A message that really ends in CR loses those characters too.
        while (end > 0 && body.charAt(end - 1) == '\r') {
            end--;
        }
        return body.substring(0, end);
    }

    private String ucs2(int offset, int length) {
        try {
            // An odd trailing byte is dropped, so 81 bytes read as 80.
            return new String(mPdu, offset, length & ~1, "UTF-16BE");
        } catch (UnsupportedEncodingException e) {
            // UTF-16BE and ISO-8859-1 are always available on Java; the catch only satisfies the
            // checked exception.
            return "";
        }
    }

    private String eightBit(int offset, int length) {
        try {
            // Each byte maps to exactly one char.
            return new String(mPdu, offset, length, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public int getSerialNumber() {
        return mSerialNumber;
    }

    public int getMessageID() {
        return mMessageID;
    }

    public String getMessageBody() {
        return mMessageBody;
    }

    /** Geographical scope (the serial number's top two bits) 0 is the immediate display mode. */
    public int getDisplayMode() {
        // The serial number is 16 bits, so the shift leaves the scope as 0 to 3.
        return (mSerialNumber >> 14) == 0 ? DISPLAY_MODE_IMMEDIATE : DISPLAY_MODE_NORMAL;
    }

    public byte[] getPdu() {
        return mPdu;
    }

    /** Only a page of the "message with user data header" coding group has one; else null. */
    public SmsHeader getUserDataHeader() {
        return mUserDataHeader;
    }

    @Override
    public String toString() {
        return "GsmCbSmsMessage{serial=" + mSerialNumber + ", id=" + mMessageID + ", dcs="
                + mDataCodingScheme + ", body=" + mMessageBody + "}";
    }
}
