package com.lenovo.levoice.appscene;

import android.content.Intent;
import android.os.RemoteException;

/**
 * Subclass this to report the registered activity's scene when the service asks for it.
 */
public abstract class LeVoiceSceneListener extends ILeVoiceSceneListener.Stub {
    //Return the application scene Intent

    /**
     * return applicatioin scene. Example : return new Intent("com.lenovo.levoice.appscene.CONTACT_LIST");
     * @return
     * @throws RemoteException
     */
    @Override
    public abstract Intent onLeVoiceObtainSceneIntent() throws RemoteException;
}
