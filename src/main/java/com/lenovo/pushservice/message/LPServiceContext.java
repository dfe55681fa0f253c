/*
 * Gives service components the Android Context and the lists of bound apps and bound IMs, held as
 * LPSendBindApp and LPSendBindIm commands.
 */
package com.lenovo.pushservice.message;

import android.content.Context;

import com.lenovo.pushservice.message.client.command.LPSendBindApp;
import com.lenovo.pushservice.message.client.command.LPSendBindIm;

import java.util.ArrayList;

public interface LPServiceContext {
	
	public Context getContext();
	
	public ArrayList<LPSendBindApp> getBindApps();
	
	public ArrayList<LPSendBindIm> getBindIms();
}
