package com.tellerel.flnews.model;

/** Reply to a login, with the user. */
public class ResponseLoginAPBean extends ResponseDataBean {
    /**
     * Null unless set. A failed login may carry no user.
     */
    private UserBean data;

    public UserBean getData() { return data; }
    public void setData(UserBean data) { this.data = data; }
}
