/*
 * Detailed group payload. Unlike SGroup, its members carry both a name and a uid.
 */
package com.lenovo.imsdk.httpclient.message.bean.in;

import java.util.ArrayList;

public class SGroupDetail {
    public long gid;
    public String name;
    public ArrayList<SGroupMember> users;
}
