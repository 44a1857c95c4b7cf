package com.tellerel.flnews.model;

/** Reply envelope of the API: ok and a message. */
public class ResponseDataBean {
    /**
     * False until set, so a reply that lacks ok reads as a failure.
     */
    private boolean ok;
    private String msg;

    public boolean getOk() { return ok; }
    public void setOk(boolean ok) { this.ok = ok; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
}
