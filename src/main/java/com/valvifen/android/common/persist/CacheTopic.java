/*
 * Holds one cached topic post, made of content, photo references, group, holder, creation time and
 * a submit number. Through Comparable it orders topics by that submit number, so a list of them
 * can be sorted.
 */
package com.valvifen.android.common.persist;

import java.util.List;

public class CacheTopic implements Comparable<CacheTopic> {
    private String eventId;
    private String topicContent;
    private List<String> topicPhotos;
    private int submitNum;
    private long groupId;
    private long holderId;
    private long createDate;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public int getSubmitNum() {
        return submitNum;
    }

    public void setSubmitNum(int submitNum) {
        this.submitNum = submitNum;
    }

    public String getTopicContent() {
        return topicContent;
    }

    public void setTopicContent(String topicContent) {
        this.topicContent = topicContent;
    }

    public List<String> getTopicPhotos() {
        return topicPhotos;
    }

    public void setTopicPhotos(List<String> topicPhotos) {
        this.topicPhotos = topicPhotos;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getHolderId() {
        return holderId;
    }

    public void setHolderId(long holderId) {
        this.holderId = holderId;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    /**
     * Returns the difference of the two submit numbers, so a lower number sorts first. For
     * example, this=3 against 5 gives -2. Equal numbers give 0 even when every other field
     * differs.
     */
    @Override
    public int compareTo(CacheTopic entity) {
        return this.submitNum - entity.getSubmitNum();
    }
}
