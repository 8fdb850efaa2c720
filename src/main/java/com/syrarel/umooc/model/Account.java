/*
 * Holds the logged-in account as parsed from the login answer: organisation, user details and a
 * set of push IDs. parseJson fills the token, login name, certified flag, org id and nested user.
 * It then takes userID from the top level when present, otherwise from the parsed user. Org and
 * user start as empty objects and have no setters, so they are never null. password and pushIDs
 * are not read from the JSON and are set by callers. Fixed serialVersionUIDs keep a stored copy
 * readable.
 */
package com.syrarel.umooc.model;

import com.syrarel.table.UserInfo;
import com.syrarel.umooc.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.LinkedHashSet;

/**
 * The logged-in account, cached in ACache under "user".
 * Login answer: {"token", "loginName", "userID", "certified", "org": {"id"}, "user": {userID, userName, name, ...}}.
 */
public class Account implements Serializable {
    private static final long serialVersionUID = 1L;

    public static class Org implements Serializable {
        private static final long serialVersionUID = 1L;
        private int id;

        public int getId() {
            return id;
        }
    }

    private String loginName;
    private String password;
    private String token;
    private int userID;
    private boolean certified;
    private Org org = new Org();
    private UserInfo user = new UserInfo();
    /**
     * A LinkedHashSet keeps push IDs unique and in the order they were added.
     */
    private LinkedHashSet<String> pushIDs = new LinkedHashSet<String>();

    public static Account parseJson(String json) throws JSONException {
        JSONObject jo = new JSONObject(json);
        Account account = new Account();
        account.token = JsonUtil.getString(jo, "token");
        account.loginName = JsonUtil.getString(jo, "loginName");
        account.certified = JsonUtil.getBoolean(jo, "certified");
        JSONObject org = jo.optJSONObject("org");
        // A missing org object gives id -1 instead of asking the JSON helper.
        account.org.id = org == null ? -1 : JsonUtil.getInt(org, "id");
        JSONObject u = jo.optJSONObject("user");
        // Without a user object the user stays blank, and the userID fallback below then reads
        // that blank user.
        if (u != null) {
            UserInfo user = account.user;
            user.setUserID(JsonUtil.getInt(u, "userID"));
            user.setUserName(JsonUtil.getString(u, "userName"));
            user.setLoginName(JsonUtil.getString(u, "loginName"));
            user.setName(JsonUtil.getString(u, "name"));
            user.setEmail(JsonUtil.getString(u, "email"));
            user.setTelphone(JsonUtil.getString(u, "telphone"));
            user.setStudentID(JsonUtil.getString(u, "studentID"));
            user.setAvatar(JsonUtil.getString(u, "avatar"));
            user.setRemark(JsonUtil.getString(u, "remark"));
            user.setRole(JsonUtil.getInt(u, "role"));
            user.setSex(JsonUtil.getInt(u, "sex"));
        }
        // Example: {"userID": 7, "user": {"userID": 9}} gives 7; without the top-level key it
        // gives 9.
        account.userID = jo.has("userID") ? JsonUtil.getInt(jo, "userID") : account.user.getUserID();
        return account;
    }

    public boolean isStu() {
        return user != null && user.getRole() == UserInfo.ROLE_STU;
    }

    public boolean isCertified() {
        return certified;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public int getUserID() {
        return userID;
    }

    public Org getOrg() {
        return org;
    }

    public UserInfo getUser() {
        return user;
    }

    public LinkedHashSet<String> getPushIDs() {
        return pushIDs;
    }

    public void setPushIDs(LinkedHashSet<String> pushIDs) {
        this.pushIDs = pushIDs;
    }
}
