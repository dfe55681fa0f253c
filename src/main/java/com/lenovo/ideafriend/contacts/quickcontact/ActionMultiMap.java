/*
 * Groups a contact's actions into one list per mimetype, in the order they are added.
 */
package com.lenovo.ideafriend.contacts.quickcontact;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The actions of a contact, listed by mimetype.
 */
public final class ActionMultiMap extends HashMap<String, ArrayList<Action>> {
    public void put(String mimeType, Action info) {
        ArrayList<Action> collectList = get(mimeType);
        if (collectList == null) {
            collectList = new ArrayList<Action>();
            // Passing a list here calls HashMap's own put, not this overload, so the call does not
            // recurse.
            put(mimeType, collectList);
        }
        collectList.add(info);
    }
}
