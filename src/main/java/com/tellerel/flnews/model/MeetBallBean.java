/*
 * Holds one meet-ball row as parsed from JSON; a message row also carries projectId. Every row
 * reports item type 0.
 */
package com.tellerel.flnews.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/** A meet-ball game of a list (or a message about one, which carries projectId). */
public class MeetBallBean implements MultiItemEntity {
    private String id;
    private String projectId;
    private String name;
    private String actStartTime;
    private String addrs;
    /**
     * Two counts are kept as primitives and read as 0 when missing.
     */
    private int joinsNumbers;
    private int actNumbers;
    private TypeBean status;
    /**
     * A UserBean nested in the row.
     */
    private UserBean userProject;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getProjectId() { return projectId; }
    public void setProjectId(String projectId) { this.projectId = projectId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getActStartTime() { return actStartTime; }
    public void setActStartTime(String actStartTime) { this.actStartTime = actStartTime; }
    public String getAddrs() { return addrs; }
    public void setAddrs(String addrs) { this.addrs = addrs; }
    public int getJoinsNumbers() { return joinsNumbers; }
    public void setJoinsNumbers(int joinsNumbers) { this.joinsNumbers = joinsNumbers; }
    public int getActNumbers() { return actNumbers; }
    public void setActNumbers(int actNumbers) { this.actNumbers = actNumbers; }
    public TypeBean getStatus() { return status; }
    public void setStatus(TypeBean status) { this.status = status; }
    public UserBean getUserProject() { return userProject; }
    public void setUserProject(UserBean userProject) { this.userProject = userProject; }

    /**
     * A constant 0, so one row layout covers every game.
     */
    @Override
    public int getItemType() { return 0; }
}
