package com.lenovo.RPSFeedback.sdk.task;

import com.lenovo.RPSFeedback.sdk.callbacklistener.OnQueryMessageListener;
import com.lenovo.RPSFeedback.sdk.model.local.FetchFilter;
import com.lenovo.RPSFeedback.sdk.model.server.Header;
import com.lenovo.RPSFeedback.sdk.model.server.ServerFetchFilter;

/**DispatchQueryMessageModel to save the query message request information and send the request to 
 * TaskManager to handle.
 * @hide  
 */


public class DispatchQueryMessageModel {

    private Header.Mode mode;
    private String user = ""; // empty until setUser is called
    private ServerFetchFilter.FetchType fetchType;
    private FetchFilter filter = new FetchFilter(); // filter
    private String messageID;
    private OnQueryMessageListener listener = null; // listener for the query result

    public ServerFetchFilter.FetchType getFetchType() {
        return fetchType;
    }

    public FetchFilter getFilter() {
        return filter;
    }

    public String getMessageID() {
        return messageID;
    }

    public Header.Mode getMode() {
        return mode;
    }
    
    public String getUser() {
		return user;
	}
    
    public void setFetchType(ServerFetchFilter.FetchType fetchType) {
        this.fetchType = fetchType;
    }
    public void setFilter(FetchFilter filter) {
        this.filter = filter;
    }
    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }
    public void setMode(Header.Mode mode) {
        this.mode = mode;
    }

    // limit user to all or own
    public void setUser(USER user) {
        this.user = user.name();
    }
    
    public enum USER {
        ALL, OWN
    }

    public OnQueryMessageListener getListener() {
        return listener;
    }
    public void setListener(OnQueryMessageListener listener) {
        this.listener = listener;
    }

}
