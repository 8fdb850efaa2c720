/*
 * Holds the account type and app id that LoginBusiness hands to the chat SDK at login.
 */
package com.mivatro.chatlib;

/**
 *全局常量定义
 *
 */
public class Constant {

    // 业务权限号
    public static final int ACCOUNT_TYPE =        0;
    public static final int SDK_APPID =           0;
}
