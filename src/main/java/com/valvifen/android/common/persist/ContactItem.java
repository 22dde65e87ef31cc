/*
 * Describes one address-book contact, annotated with the table name tbl_contact and with
 * identityId marked unique. Two constructors let callers start empty or from an identity string,
 * and setters fill the rest field by field. Equality and hashing both depend on userId alone. As a
 * result, sets and maps treat two contacts with the same user id as one entry even when their
 * group, holder or identity differ.
 */
package com.valvifen.android.common.persist;

import cc.zuv.android.database.annotation.Table;
import cc.zuv.android.database.annotation.Unique;

/**
 * 通讯录 ContactItem
 */
@Table(name = "tbl_contact")
public class ContactItem {
    /**
     * Plain int key with no annotation, and it stays 0 until setId runs.
     */
    private int id;

    /**
     * Carries the unique annotation, so identity strings are not meant to repeat within the table.
     */
    @Unique
    private String identityId;

    private long holderId;
    private long groupId;
    private long userId;
    private int userRole;
    private String userAccount;
    private String userMobile;
    private String userDisplay;
    private String userLogoURL;
    private String userLetter;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIdentityId() {
        return identityId;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public long getHolderId() {
        return holderId;
    }

    public void setHolderId(long holderId) {
        this.holderId = holderId;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getUserRole() {
        return userRole;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getUserDisplay() {
        return userDisplay;
    }

    public void setUserDisplay(String userDisplay) {
        this.userDisplay = userDisplay;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public void setUserMobile(String userMobile) {
        this.userMobile = userMobile;
    }

    public String getUserLogoURL() {
        return userLogoURL;
    }

    public void setUserLogoURL(String userLogoURL) {
        this.userLogoURL = userLogoURL;
    }

    public String getUserLetter() {
        return userLetter;
    }

    public void setUserLetter(String userLetter) {
        this.userLetter = userLetter;
    }

    public ContactItem() {
    }

    /**
     * Sets only identityId, and every other field keeps its default of 0 or null.
     */
    public ContactItem(String identity) {
        this.identityId = identity;
    }

    /**
     * Casting userId to int keeps its low 32 bits, so userId 42 gives hash 42. Because equals also
     * compares only userId, equal contacts always share a hash.
     */
    @Override
    public int hashCode() {
        return (int) this.userId;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        // Any ContactItem with the same userId counts as equal. A contact with userId 42 in group
        // 1 therefore equals one with userId 42 in group 2.
        if (o instanceof ContactItem) {
            ContactItem contact = (ContactItem) o;
            if (contact.userId == this.userId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists every field, including the row id, in declaration order for logging.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ContactItem [id=").append(id).append(", identityId=")
                .append(identityId).append(", holderId=").append(holderId)
                .append(", groupId=").append(groupId).append(", userId=")
                .append(userId).append(", userRole=").append(userRole)
                .append(", userAccount=").append(userAccount)
                .append(", userMobile=").append(userMobile)
                .append(", userDisplay=").append(userDisplay)
                .append(", userLogoURL=").append(userLogoURL)
                .append(", userLetter=").append(userLetter).append("]");
        return builder.toString();
    }
}
