package com.cyrero.movebond.data.entity.tmp;

import com.cyrero.movebond.data.entity.CmsEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Paging request of the messages or notifications of a uid, and the reply that carries them.
 * toNext picks the next page after msg id next, otherwise the page before msg id prev.
 */
public class CmsListEntity {
    @SerializedName("uid")
    private String uid;
    @SerializedName("count")
    private int count;
    @SerializedName("toNext")
    private boolean toNext;
    @SerializedName("prev")
    private String prev;
    @SerializedName("next")
    private String next;
    @SerializedName("messages")
    private List<CmsEntity> messages;
    @SerializedName("notifications")
    private List<CmsEntity> notifications;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isToNext() {
        return toNext;
    }

    public void setToNext(boolean toNext) {
        this.toNext = toNext;
    }

    public String getPrev() {
        return prev;
    }

    public void setPrev(String prev) {
        this.prev = prev;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public List<CmsEntity> getMessages() {
        return messages;
    }

    public List<CmsEntity> getNotifications() {
        return notifications;
    }
}
