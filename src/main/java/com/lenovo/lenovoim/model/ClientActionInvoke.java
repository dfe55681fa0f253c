/*
 * Declares the per-account ClientAction lifecycle operations that BaseModel delegates to;
 * ClientActionController implements them and keeps one action for each account.
 */
package com.lenovo.lenovoim.model;

import com.lenovo.imsdk.work.ClientAction;

import java.util.List;

public interface ClientActionInvoke {
    public ClientAction getClientAction(String account);

    public boolean isClientActionStarted(String account);

    public void startClientAction(String account);

    public void stopClientAction(String account);

    public void restartClientAction(String account);

    public List<ClientAction> getStartedClientActions();

    public void stopAllClientAction();
}
