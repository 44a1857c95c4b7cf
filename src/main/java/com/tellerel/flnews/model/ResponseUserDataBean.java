package com.tellerel.flnews.model;

/** Reply with the user's data. */
public class ResponseUserDataBean extends ResponseDataBean {
    /**
     * Null unless set. A failed reply may carry no user.
     */
    private UserBean data;

    public UserBean getData() { return data; }
    public void setData(UserBean data) { this.data = data; }
}
