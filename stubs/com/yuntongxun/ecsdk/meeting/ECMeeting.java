// Plain stand-in for the messaging SDK's meeting bean (Serializable only, so Intent.putExtra picks one overload).
package com.yuntongxun.ecsdk.meeting;

import java.io.Serializable;

public class ECMeeting implements Serializable {

    private static final long serialVersionUID = 1L;

    private String meetingNo;

    public String getMeetingNo() { return meetingNo; }
    public void setMeetingNo(String meetingNo) { this.meetingNo = meetingNo; }
}
