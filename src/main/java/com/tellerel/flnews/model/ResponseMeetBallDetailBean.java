/*
 * Adds one MeetBallDetailBean as data to the ok and msg envelope inherited from ResponseDataBean.
 */
package com.tellerel.flnews.model;

/** Reply with a meet-ball game. */
public class ResponseMeetBallDetailBean extends ResponseDataBean {
    private MeetBallDetailBean data;

    public MeetBallDetailBean getData() { return data; }
    public void setData(MeetBallDetailBean data) { this.data = data; }
}
