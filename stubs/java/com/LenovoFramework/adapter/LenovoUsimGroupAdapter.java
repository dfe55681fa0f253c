package com.LenovoFramework.adapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Lenovo ROM framework's LenovoUsimGroupAdapter (groups stored on a USIM, absent
 * on other devices): the card here is a plain SIM with no groups; called members only.
 */
public class LenovoUsimGroupAdapter {

    public static boolean isSupportUsimGroup(int slot) {
        return false;
    }

    public static Map<Integer, String> getUsimGroups(int slot) {
        return new HashMap<Integer, String>();
    }

    public static int insertUsimGroup(String name, int slot) {
        return -1;
    }

    public static int updateUsimGroup(int groupId, String newName, int slot) {
        return -1;
    }

    public static int addContactToGroup(int contactId, int groupId, int slot) {
        return -1;
    }

    public static int addContactToGroup(String name, String number, String[] anrNumbers,
            String email, int groupIndex, int slot) {
        return -1;
    }

    public static int removeContactFromGroup(int contactId, int groupId, int slot) {
        return -1;
    }

    public static int removeContactFromGroup(String name, String number, String[] anrNumbers,
            String email, int groupIndex, int slot) {
        return -1;
    }

    public static int getUsimGroupNameMaxLen(int slot) {
        return -1;
    }

    public static int getUsimGroupMaxCount(int slot) {
        return -1;
    }

    public static int deleteUsimGroup(String groupName, int slot) {
        return -1;
    }

    public static int deleteUsimGroup(int groupId, int slot) {
        return -1;
    }
}
