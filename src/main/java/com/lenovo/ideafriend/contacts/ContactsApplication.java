package com.lenovo.ideafriend.contacts;

/**
 * The contacts screens' name for the program's Application: it answers with the one instance that
 * the manifest starts (base.activity.ContactsApplication).
 */
public class ContactsApplication {

    /**
     * Forwards on every call and caches nothing, so it returns whatever the base class holds then.
     */
    public static com.lenovo.ideafriend.base.activity.ContactsApplication getInstance() {
        return com.lenovo.ideafriend.base.activity.ContactsApplication.getInstance();
    }
}
