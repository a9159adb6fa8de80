/*
 * A Gson-mapped message entity whose request paths depend on the cmsType field, which has no
 * @SerializedName: GetTURL and GetListTURL pick a template from it at each call, and getEntityId
 * returns the uid field, read from the JSON key "from". Set cmsType before asking for a URL, since
 * a later change alters the template returned.
 */
package com.cyrero.movebond.data.entity;

import com.cyrero.movebond.data.entity.tmp.MessageEntity;
import com.cyrero.movebond.data.entity.tmp.NotificationEntity;
import com.google.gson.annotations.SerializedName;

public class CmsEntity extends BaseEntity {

    @SerializedName("notification")
    private NotificationEntity notification;
    @SerializedName("message")
    private MessageEntity message;
    @SerializedName("data")
    private CustomData data;
    @SerializedName("to")
    private String to;
    /**
     * to_ids is returned and stored as the same array, not copied.
     */
    @SerializedName("to_ids")
    private String[] to_ids;
    @SerializedName("msg_id")
    private String msg_id;
    @SerializedName("time")
    private long time;
    /**
     * The field is uid but the JSON key is "from"; this value is also the entity id.
     */
    @SerializedName("from")
    private String uid;

    private int cmsType;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public NotificationEntity getNotification() {
        return notification;
    }

    public void setNotification(NotificationEntity notification) {
        this.notification = notification;
    }

    public MessageEntity getMessage() {
        return message;
    }

    public void setMessage(MessageEntity message) {
        this.message = message;
    }

    public CustomData getData() {
        return data;
    }

    public void setData(CustomData data) {
        this.data = data;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String[] getTo_ids() {
        return to_ids;
    }

    public void setTo_ids(String[] to_ids) {
        this.to_ids = to_ids;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getCmsType() {
        return cmsType;
    }

    public void setCmsType(int cmsType) {
        this.cmsType = cmsType;
    }

    @Override
    public String getEntityId() {
        return uid;
    }

    @Override
    public String getEntityDefaultFileName() {
        return CmsEntity.class.getSimpleName();
    }

    @Override
    public String GetTURL() {
        // 1 and 2 give message and notification paths with two placeholders, e.g. cmsType 2
        // returns cms/{$1}/notifications/{$2}; 0 and any other value fall back to cms.
        if (cmsType == 0) {
            return "cms";
        } else if (cmsType == 1) {
            return "cms/{$1}/messages/{$2}";
        } else if (cmsType == 2) {
            return "cms/{$1}/notifications/{$2}";
        } else {
            return "cms";
        }
    }

    @Override
    public String GetListTURL() {
        // Same choice as GetTURL minus the trailing {$2}, e.g. cmsType 1 gives cms/{$1}/messages;
        // unknown types also yield cms.
        if (cmsType == 0) {
            return "cms";
        } else if (cmsType == 1) {
            return "cms/{$1}/messages";
        } else if (cmsType == 2) {
            return "cms/{$1}/notifications";
        } else {
            return "cms";
        }
    }
}
