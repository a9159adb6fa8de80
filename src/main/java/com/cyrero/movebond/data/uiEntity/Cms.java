package com.cyrero.movebond.data.uiEntity;

import com.cyrero.movebond.data.entity.CustomData;
import com.cyrero.movebond.data.entity.tmp.MessageEntity;
import com.cyrero.movebond.data.entity.tmp.NotificationEntity;

/**
 * A message or notification sent through cms. uid is the sender.
 */
public class Cms extends BaseUiEntity {
    private NotificationEntity notification;
    private MessageEntity message;
    private CustomData data;
    private String to;
    private String[] to_ids;
    private String msg_id;
    private long time;
    private String uid;
}
