/*
 * Keeps the current Account in one lazily created shared instance; getAccount returns null before
 * setAccount is called and after clean clears it.
 */
package com.syrarel.core;

import com.syrarel.umooc.model.Account;

public class Session {

    private static Session session;
    private Account        account;

    private Session() {}

    public static Session session() {
        if (session == null) {
            session = new Session();
        }
        return session;
    }

    public void clean() {
        this.account = null;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public Account getAccount() throws NullPointerException {
       return this.account;
    }

}
