/*
 * One contact change to sync. The constructor shows that p holds the phone, n the name and o the
 * operation code.
 */
package com.lenovo.imsdk.httpclient.message.bean.send;

public class CContactSync {
    /**
     * These codes use the same letters a, d and u as the list names in SRosterSyncList.
     */
    public static final String OPS_ADD = "a";   //'a'-add 
    public static final String OPS_DEL = "d";   //'d'-delete 
    public static final String OPS_MOD = "u";   //'u'-update

    public String p;
    public String n;
    public String o;

    public CContactSync(){
        
    }
    
    /**
     * Stores phone, name and ops into p, n and o. No check is made that ops is one of the OPS_
     * constants.
     */
    public CContactSync(String phone,String name,String ops){
        this.p = phone;
        this.n = name;
        this.o = ops;
    }
}
