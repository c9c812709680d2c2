package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.respone;

import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects.OnlineCourseObj;

import java.util.List;

/**
 * Answer of the online-course list: statusCode "1" on success, with the courses in data.
 */
public class CourseOnlineRespone {
    private String statusCode;
    private List<OnlineCourseObj> data;

    public String getStatusCode() {
        return statusCode;
    }

    public List<OnlineCourseObj> getData() {
        return data;
    }
}
