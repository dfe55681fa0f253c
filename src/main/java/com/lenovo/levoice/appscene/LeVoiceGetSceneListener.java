/*
 * An abstract binder stub that apps subclass to receive the current scene Intent through
 * onLeVoiceGetSceneIntent.
 */
package com.lenovo.levoice.appscene;

import android.content.Intent;
import android.os.RemoteException;

public abstract class LeVoiceGetSceneListener extends ILeVoiceGetSceneListener.Stub {
    /**
     * get infomation
     * @param intent: Intent
     * @throws RemoteException
     */
    @Override
    public abstract void onLeVoiceGetSceneIntent(Intent intent) throws RemoteException ;
}
