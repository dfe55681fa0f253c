/*
 * Login payload with a token, a user and a server string. The one-argument constructor sets only
 * the token and leaves user and server null.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

public class SToken {
    public String token;
    public SUser user;
    public String server;
    public SToken(){
        
    }
    public SToken(String token){
        this.token = token;
    }
    
}
