/*
 * Holds the position of the last page a user studied in a course, and converts it to and from a
 * JSON string. toJson and jsonToObj use the same four keys, so a page written by one is read back
 * by the other.
 */
package com.syrarel.umooc.model;

import com.syrarel.umooc.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最后一次学习课程的 最后一个页面对象
 * 课程标题 课时顺序 环节顺序 页顺序
 */
public class LastCourseLearnPage {
    public String lessonTitle;
    public int lessonIndex;
    public int sectionIndex;
    public int pageIndex;


    public String toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("title", lessonTitle);
        object.put("GenericActivityCourseLessonPositionInt", lessonIndex);
        object.put("GenericActivityCourseLessonSectionPositionInt", sectionIndex);
        object.put("GENERIC_ACTIVITY_COURSE_LESSON_SECTION_PAGE_POSITION_INT", pageIndex);
        return object.toString();
    }

    public static LastCourseLearnPage jsonToObj(String json) throws Exception{
        // Input that StringUtil.valid rejects raises a bare Exception. A missing key or a
        // non-integer index makes getString or getInt throw JSONException.
        if(StringUtil.valid(json)){
            JSONObject obj =  new JSONObject(json);
            LastCourseLearnPage res = new LastCourseLearnPage();
            res.lessonTitle = obj.getString("title");
            res.lessonIndex = obj.getInt("GenericActivityCourseLessonPositionInt");
            res.sectionIndex = obj.getInt("GenericActivityCourseLessonSectionPositionInt");
            res.pageIndex = obj.getInt("GENERIC_ACTIVITY_COURSE_LESSON_SECTION_PAGE_POSITION_INT");
            return res;
        }
        throw new Exception();
    }

}
