/*
 * Batch wrapper of contact changes. The one-argument constructor stores the caller's list object
 * itself, not a copy.
 */
package com.lenovo.imsdk.httpclient.message.bean.send;

import java.util.ArrayList;

public class CSyncContacts {
 
    public ArrayList<CContactSync> list;
    
    public CSyncContacts(){
        
    }
    
    public CSyncContacts(ArrayList<CContactSync> list){
        this.list = list;
    }
}
