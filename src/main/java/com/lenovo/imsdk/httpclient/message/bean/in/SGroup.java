/*
 * One group from the group query, with its id, name and a list of SUid entries.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

import java.util.ArrayList;

public class SGroup {

    public long gid;
    public String name;
    public ArrayList<SUid> users;
}
