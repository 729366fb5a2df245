/*
 * Plain data holder for a lesson, pairing an integer id, an integer picture value and a name, all
 * set at construction and each replaceable through its setter.
 */
package com.hk1949.gdp.home.lesson.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

public class Lesson extends DataModel{

    private int lessonId;
    private int lessonPic;
    private String lessonName;

    public Lesson(int lessonId,int lessonPic,String lessonName){
        this.lessonId = lessonId;
        this.lessonPic = lessonPic;
        this.lessonName = lessonName;
    }

    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public int getLessonPic() {
        return lessonPic;
    }

    public void setLessonPic(int lessonPic) {
        this.lessonPic = lessonPic;
    }

    public String getLessonName() {
        return lessonName;
    }

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }
}
