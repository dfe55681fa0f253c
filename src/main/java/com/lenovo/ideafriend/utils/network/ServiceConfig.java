/*
 * Endpoint and app-id constants; the info and upload requests append an action query to
 * SERVER_URL, and the plugin query uses PLUGINS_LIST_URL.
 */
package com.lenovo.ideafriend.utils.network;

public class ServiceConfig
{
    public static final String SERVER_URL = "http://203.0.113.10:8081/contact-service/app/v1";
    public static final String SERVER_URL1 = "http://10.125.177.93:8080/contact-service/app/v1";
    public static final String PLUGINS_LIST_URL = "http://rd.example/ideafriend_plugins/getlist.htm";
    public static final String APP_ID = "0001";
}
