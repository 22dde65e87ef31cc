package com.valvifen.android.common.persist;

import cc.zuv.android.database.annotation.Table;
import cc.zuv.android.database.annotation.Unique;

/**
 * 学校 & 群组信息
 * 
 */
@Table(name = "tbl_schoolu")
public class School {
    private int id;

    /**
     * The database layer keeps at most one row for each schoolId.
     */
    @Unique
    private long schoolId;

    private String schoolName;

    private String schoolAddr;

    private String schoolPhone;

    private String schoolMaster;

    private String schoolSite;

    private long wholeGroupId;

    private long teacherGroupId;

    private long parentGroupId;

    /**
     * grades and classes are single strings; this class does not parse them or define any format
     * for them.
     */
    private String grades;

    private String classes;

    private long holderId;

    /**
     * false by default; nothing in this class keeps it true on only one school.
     */
    private boolean active;

    // 是否显示老师联系方式，默认显示
    private boolean showParentContact = true;

    // 是否显示老师周计划，默认显示
    private boolean showTeachPlan = true;

    /**
     * Defaults to true like the two flags above; a row that never sets it reads as shown.
     */
    private boolean showCocComment = true;
    
    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return the schoolId
     */
    public long getSchoolId() {
        return schoolId;
    }

    /**
     * @param schoolId
     *            the schoolId to set
     */
    public void setSchoolId(long schoolId) {
        this.schoolId = schoolId;
    }

    /**
     * @return the schoolName
     */
    public String getSchoolName() {
        return schoolName;
    }

    /**
     * @param schoolName
     *            the schoolName to set
     */
    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    /**
     * @return the schoolAddr
     */
    public String getSchoolAddr() {
        return schoolAddr;
    }

    /**
     * @param schoolAddr
     *            the schoolAddr to set
     */
    public void setSchoolAddr(String schoolAddr) {
        this.schoolAddr = schoolAddr;
    }

    /**
     * @return the schoolPhone
     */
    public String getSchoolPhone() {
        return schoolPhone;
    }

    /**
     * @param schoolPhone
     *            the schoolPhone to set
     */
    public void setSchoolPhone(String schoolPhone) {
        this.schoolPhone = schoolPhone;
    }

    /**
     * @return the schoolMaster
     */
    public String getSchoolMaster() {
        return schoolMaster;
    }

    /**
     * @param schoolMaster
     *            the schoolMaster to set
     */
    public void setSchoolMaster(String schoolMaster) {
        this.schoolMaster = schoolMaster;
    }

    /**
     * @return the schoolSite
     */
    public String getSchoolSite() {
        return schoolSite;
    }

    /**
     * @param schoolSite
     *            the schoolSite to set
     */
    public void setSchoolSite(String schoolSite) {
        this.schoolSite = schoolSite;
    }

    /**
     * @return the wholeGroupId
     */
    public long getWholeGroupId() {
        return wholeGroupId;
    }

    /**
     * @param wholeGroupId
     *            the wholeGroupId to set
     */
    public void setWholeGroupId(long wholeGroupId) {
        this.wholeGroupId = wholeGroupId;
    }

    /**
     * @return the teacherGroupId
     */
    public long getTeacherGroupId() {
        return teacherGroupId;
    }

    /**
     * @param teacherGroupId
     *            the teacherGroupId to set
     */
    public void setTeacherGroupId(long teacherGroupId) {
        this.teacherGroupId = teacherGroupId;
    }

    /**
     * @return the parentGroupId
     */
    public long getParentGroupId() {
        return parentGroupId;
    }

    /**
     * @param parentGroupId
     *            the parentGroupId to set
     */
    public void setParentGroupId(long parentGroupId) {
        this.parentGroupId = parentGroupId;
    }

    /**
     * @return the grades
     */
    public String getGrades() {
        return grades;
    }

    /**
     * @param grades
     *            the grades to set
     */
    public void setGrades(String grades) {
        this.grades = grades;
    }

    /**
     * @return the classes
     */
    public String getClasses() {
        return classes;
    }

    /**
     * @param classes
     *            the classes to set
     */
    public void setClasses(String classes) {
        this.classes = classes;
    }

    /**
     * @return the holderId
     */
    public long getHolderId() {
        return holderId;
    }

    /**
     * @param holderId
     *            the holderId to set
     */
    public void setHolderId(long holderId) {
        this.holderId = holderId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * @return the showParentContact
     */
    public boolean isShowParentContact() {
        return showParentContact;
    }

    /**
     * @param showParentContact
     *            the showParentContact to set
     */
    public void setShowParentContact(boolean showParentContact) {
        this.showParentContact = showParentContact;
    }

    /**
     * @return the showTeachPlan
     */
    public boolean isShowTeachPlan() {
        return showTeachPlan;
    }

    /**
     * @param showTeachPlan
     *            the showTeachPlan to set
     */
    public void setShowTeachPlan(boolean showTeachPlan) {
        this.showTeachPlan = showTeachPlan;
    }

    public boolean isShowCocComment() {
        return showCocComment;
    }

    public void setShowCocComment(boolean showCocComment) {
        this.showCocComment = showCocComment;
    }

}
