package com.tellerel.flnews.model;

/** An enum value sent by the server as { value, name } (news type, live status, price type, ...). */
public class TypeBean {
    /**
     * 0 until set, the same value NewsBean.getItemType gives for a missing type.
     */
    private int value;
    private String name;

    public int getValue() { return value; }
    public void setValue(int value) { this.value = value; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
