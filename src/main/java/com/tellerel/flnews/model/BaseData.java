package com.tellerel.flnews.model;

/**
 * What HttpManager hands a ResultCallback: the HTTP status code and, for a 200 JSON answer, the body
 * text (empty for other codes).
 */
public class BaseData {
    /**
     * This is the HTTP status. Callers read data only when it is 200.
     */
    private int code;
    /**
     * This is a String for a 200 JSON answer, which callers cast to String, and empty otherwise.
     */
    private Object data;

    public BaseData(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
