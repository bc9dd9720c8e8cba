/*
 * Describes one lesson: course data, teacher details, payment flags, catalog names and the ordered
 * list of its Videos. The class and both nested types implement Serializable, so the whole object,
 * including the teacher and the videos, can travel through Java serialization as one graph.
 * SportItemAdapter1 reads isPayFor to lock rows and reads each video's videoDifficulty to pick its
 * star layout. Several fields are typed Object and hold whatever value was assigned.
 */
package com.brirerix.optimotion.tv.classcenter.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Every field of this graph must be serializable. A non-serializable value stored in one of the
 * Object fields would make serialization fail at run time.
 */
public class LessonDetailBean implements Serializable {

    private int isCollect;
    private int courseId;
    private String courseName;
    /**
     * isCommonMode is a String while isInteractMode is an int, so the two flags need different
     * comparisons.
     */
    private String isCommonMode;
    private int isInteractMode;
    private String courseDifficulty;
    private String coursePicUrl;
    /**
     * Object-typed fields carry no type rules, so their type has to be checked before any cast.
     */
    private Object courseDesc;
    private String calorificValue;//消耗热量
    private String duration;//全部视频的总时长
    private Object viewTime;
    private Object interactTime;
    private Object courseTime;

    private String courseDetail;
    private AppTeacherDtoBean appTeacherDto;
    /**
     * SportItemAdapter1 compares this with "0". When it matches, every video after the first shows
     * a lock instead of its number.
     */
    private String isPayFor;
    private String isPayView;
    private long goodId;
    private String areaName;
    private String catalogName;
    /**
     * This is null until setVideos is called. The getter returns the stored list itself, so
     * changing it changes this lesson.
     */
    private List<Videos> videos;
    /**
     * areaId and catalogId are public and have no accessors.
     */
    public String areaId;
    public String catalogId;

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getIsCommonMode() {
        return isCommonMode;
    }

    public void setIsCommonMode(String isCommonMode) {
        this.isCommonMode = isCommonMode;
    }

    public int getIsInteractMode() {
        return isInteractMode;
    }

    public void setIsInteractMode(int isInteractMode) {
        this.isInteractMode = isInteractMode;
    }

    public String getCourseDifficulty() {
        return courseDifficulty;
    }

    public void setCourseDifficulty(String courseDifficulty) {
        this.courseDifficulty = courseDifficulty;
    }

    public String getCoursePicUrl() {
        return coursePicUrl;
    }

    public void setCoursePicUrl(String coursePicUrl) {
        this.coursePicUrl = coursePicUrl;
    }

    public Object getCourseDesc() {
        return courseDesc;
    }

    public void setCourseDesc(Object courseDesc) {
        this.courseDesc = courseDesc;
    }

    public String getCalorificValue() {
        return calorificValue;
    }

    public void setCalorificValue(String calorificValue) {
        this.calorificValue = calorificValue;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public Object getViewTime() {
        return viewTime;
    }

    public void setViewTime(Object viewTime) {
        this.viewTime = viewTime;
    }

    public Object getInteractTime() {
        return interactTime;
    }

    public void setInteractTime(Object interactTime) {
        this.interactTime = interactTime;
    }

    public Object getCourseTime() {
        return courseTime;
    }

    public void setCourseTime(Object courseTime) {
        this.courseTime = courseTime;
    }

    public String getCourseDetail() {
        return courseDetail;
    }

    public void setCourseDetail(String courseDetail) {
        this.courseDetail = courseDetail;
    }

    public AppTeacherDtoBean getAppTeacherDto() {
        return appTeacherDto;
    }

    public void setAppTeacherDto(AppTeacherDtoBean appTeacherDto) {
        this.appTeacherDto = appTeacherDto;
    }

    public String getIsPayFor() {
        return isPayFor;
    }

    public void setIsPayFor(String isPayFor) {
        this.isPayFor = isPayFor;
    }

    public String getIsPayView() {
        return isPayView;
    }

    public void setIsPayView(String isPayView) {
        this.isPayView = isPayView;
    }

    public long getGoodId() {
        return goodId;
    }

    public void setGoodId(long goodId) {
        this.goodId = goodId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    public List<Videos> getVideos() {
        return videos;
    }

    public void setVideos(List<Videos> videos) {
        this.videos = videos;
    }

    /**
     * Teacher details attached to the lesson. Like its parent, it is Serializable.
     */
    public static class AppTeacherDtoBean implements Serializable {

        private String teacherName;
        private String nickname;
        private int sex;
        private Object phone;
        private Object url;
        private Object teacherDesc;

        public String getTeacherName() {
            return teacherName;
        }

        public void setTeacherName(String teacherName) {
            this.teacherName = teacherName;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public Object getPhone() {
            return phone;
        }

        public void setPhone(Object phone) {
            this.phone = phone;
        }

        public Object getUrl() {
            return url;
        }

        public void setUrl(Object url) {
            this.url = url;
        }

        public Object getTeacherDesc() {
            return teacherDesc;
        }

        public void setTeacherDesc(Object teacherDesc) {
            this.teacherDesc = teacherDesc;
        }
    }

    /**
     * One playable video of the lesson, shown as one row by SportItemAdapter1.
     */
    public static class Videos implements Serializable {

        private String videoName;
        /**
         * Values 1 to 3 pick the one-, two- or three-star layout in SportItemAdapter1. Other
         * values leave the row's stars unchanged.
         */
        private int videoDifficulty;
        private Object cueDuration;
        /**
         * This is a String here, while AnalyseBean stores videoId as an int.
         */
        private String videoId;
        private Object videoFileName;
        private String videoFileUrl;
        private Object imgFileUrl;
        private int playStyle;
        private Object distancePixel;
        private double strengthIndex;
        /**
         * Rows are numbered by their list position, not by sortNo, so sortNo does not change the
         * displayed number.
         */
        private int sortNo;
        private String duration;

        //负重属性
        public int rateWeight;
        /**
         * Public with no accessor, like rateWeight. It reads 0 until assigned.
         */
        public int rateAngle;

        public String getVideoName() {
            return videoName;
        }

        public void setVideoName(String videoName) {
            this.videoName = videoName;
        }

        public int getVideoDifficulty() {
            return videoDifficulty;
        }

        public void setVideoDifficulty(int videoDifficulty) {
            this.videoDifficulty = videoDifficulty;
        }

        public Object getCueDuration() {
            return cueDuration;
        }

        public void setCueDuration(Object cueDuration) {
            this.cueDuration = cueDuration;
        }

        public String getVideoId() {
            return videoId;
        }

        public void setVideoId(String videoId) {
            this.videoId = videoId;
        }

        public Object getVideoFileName() {
            return videoFileName;
        }

        public void setVideoFileName(Object videoFileName) {
            this.videoFileName = videoFileName;
        }

        public String getVideoFileUrl() {
            return videoFileUrl;
        }

        public void setVideoFileUrl(String videoFileUrl) {
            this.videoFileUrl = videoFileUrl;
        }

        public Object getImgFileUrl() {
            return imgFileUrl;
        }

        public void setImgFileUrl(Object imgFileUrl) {
            this.imgFileUrl = imgFileUrl;
        }

        public int getPlayStyle() {
            return playStyle;
        }

        public void setPlayStyle(int playStyle) {
            this.playStyle = playStyle;
        }

        public Object getDistancePixel() {
            return distancePixel;
        }

        public void setDistancePixel(Object distancePixel) {
            this.distancePixel = distancePixel;
        }

        public double getStrengthIndex() {
            return strengthIndex;
        }

        public void setStrengthIndex(double strengthIndex) {
            this.strengthIndex = strengthIndex;
        }

        public int getSortNo() {
            return sortNo;
        }

        public void setSortNo(int sortNo) {
            this.sortNo = sortNo;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }
    }
}
