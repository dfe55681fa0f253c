/*
 * Carries optional contact and login details for a message's sender. Every setter refuses null or
 * empty strings by returning false and keeping the earlier value. As a result, a field that has
 * been set can never be cleared back to null through this class.
 */
package com.lenovo.RPSFeedback.sdk.model.local;

import android.text.TextUtils;

public class UserInfo {
    private String name;
    private String phone;
    private String email;
    private String loginID;
    /**
     * Stored as free text beside loginID. Nothing here ties the two together or requires both.
     */
    private String loginIDType;
    private String other1;
    private String other2;
    private String qq;
    private String weChat;

    /**
     * Getters return null for any field whose setter never succeeded.
     */
    public String getEmail() {
        return email;
    }

    public String getLoginID() {
        return loginID;
    }

    public String getLoginIDType() {
        return loginIDType;
    }

    public String getName() {
        return name;
    }

    public String getOther1() {
        return other1;
    }

    public String getOther2() {
        return other2;
    }

    public String getPhone() {
        return phone;
    }

    public String getQq() {
        return qq;
    }

    public String getWeChat() {
        return weChat;
    }

    public boolean setEmail(String email) {
        // TextUtils.isEmpty is true for both null and "", so both return false. A string of spaces
        // still passes and is stored.
        if (TextUtils.isEmpty(email)) {
            return false;
        } else {
            this.email = email;
            return true;
        }
    }

    public boolean setLoginID(String loginID) {
        if (TextUtils.isEmpty(loginID)) {
            return false;
        } else {
            this.loginID = loginID;
            return true;
        }
    }

    public boolean setLoginIDType(String loginIDType) {
        if (TextUtils.isEmpty(loginIDType)) {
            return false;
        } else {
            this.loginIDType = loginIDType;
            return true;
        }
    }

    public boolean setName(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        } else {
            this.name = name;
            return true;
        }
    }

    public boolean setOther1(String other1) {
        if (TextUtils.isEmpty(other1)) {
            return false;
        } else {
            this.other1 = other1;
            return true;
        }
    }

    public boolean setOther2(String other2) {
        if (TextUtils.isEmpty(other2)) {
            return false;
        } else {
            this.other2 = other2;
            return true;
        }
    }

    public boolean setPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        } else {
            this.phone = phone;
            return true;
        }
    }

    public boolean setQq(String qq) {
        if (TextUtils.isEmpty(qq)) {
            return false;
        } else {
            this.qq = qq;
            return true;
        }
    }

    public boolean setWeChat(String weChat) {
        if (TextUtils.isEmpty(weChat)) {
            return false;
        } else {
            this.weChat = weChat;
            return true;
        }
    }
}
