package com.tellerel.flnews.model;

import java.util.List;

/** Reply with a page of meet-ball games. */
public class ResponseMeetBallDataBean extends ResponseDataBean {
    /**
     * Stays null unless set, so readers must allow for no list.
     */
    private List<MeetBallBean> data;

    public List<MeetBallBean> getData() { return data; }
    public void setData(List<MeetBallBean> data) { this.data = data; }
}
