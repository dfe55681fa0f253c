/*
 * Lets callers start, stop and look up per-account contact managers, and subscribe to their
 * updates, without depending on the controller class.
 */
package com.lenovo.lenovoim.model;

import com.lenovo.lenovoim.model.listener.OnContactUpdateListener;

import java.util.List;

public interface ContactManagerInvoke {

    void startContactManager(String accountId);

    void stopContactManager(String accountId);

    void stopAllContactManager();

    ContactManager getContactManager(String accountId);

    List<ContactManager> getStartedContactManagers();

    void addListener(OnContactUpdateListener l);

    void removeListener(OnContactUpdateListener l);
}
