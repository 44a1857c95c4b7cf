/*
 * Holds a meet-ball game's detail as parsed from JSON and can be passed on as JSON through
 * JsonBean. It includes the times, the place, the price, the counts, the organiser id, the
 * organiser's user and the list of users who joined.
 */
package com.tellerel.flnews.model;

import java.util.List;

/** Detail of a meet-ball game; uid is its organiser. */
public class MeetBallDetailBean extends JsonBean {
    private String id;
    private String name;
    /**
     * The three times are kept as raw strings from the reply, not parsed into dates.
     */
    private String actStartTime;
    private String actEndTime;
    private String regEndTime;
    private String addrs;
    private String remarks;
    /**
     * Here the price is a String, unlike the double prices of the course beans.
     */
    private String price;
    /**
     * Primitive counts read as 0 when missing.
     */
    private int joinsNumbers;
    private int actNumbers;
    /**
     * Comparing uid with the reader's own id tells whether the reader organised the game.
     */
    private String uid;
    private TypeBean status;
    private UserBean userProject;
    /**
     * Stays null when the reply has no joined-user list, so callers must handle null as well as an
     * empty list.
     */
    private List<UserBean> userJoinsList;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getActStartTime() { return actStartTime; }
    public void setActStartTime(String actStartTime) { this.actStartTime = actStartTime; }
    public String getActEndTime() { return actEndTime; }
    public void setActEndTime(String actEndTime) { this.actEndTime = actEndTime; }
    public String getRegEndTime() { return regEndTime; }
    public void setRegEndTime(String regEndTime) { this.regEndTime = regEndTime; }
    public String getAddrs() { return addrs; }
    public void setAddrs(String addrs) { this.addrs = addrs; }
    public String getRemarks() { return remarks; }
    public void setRemarks(String remarks) { this.remarks = remarks; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public int getJoinsNumbers() { return joinsNumbers; }
    public void setJoinsNumbers(int joinsNumbers) { this.joinsNumbers = joinsNumbers; }
    public int getActNumbers() { return actNumbers; }
    public void setActNumbers(int actNumbers) { this.actNumbers = actNumbers; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public TypeBean getStatus() { return status; }
    public void setStatus(TypeBean status) { this.status = status; }
    public UserBean getUserProject() { return userProject; }
    public void setUserProject(UserBean userProject) { this.userProject = userProject; }
    public List<UserBean> getUserJoinsList() { return userJoinsList; }
    public void setUserJoinsList(List<UserBean> userJoinsList) { this.userJoinsList = userJoinsList; }
}
