package com.lenovo.ideafriend.contacts.list;

/**
 * Callbacks for multi-choice actions on a contact list.
 */
public interface ContactListMultiChoiceListener {
    /**
     * Each method handles one multi-choice action on the contact list.
     */
    void onOptionAction();

    void onSelectAll();

    void onClearSelect();
}
