package com.cyrero.movebond.data.uiEntity;

/**
 * An agenda item of a kid watch.
 */
public class Agenda extends BaseUiEntity {
    private String agenda_id;
    private String device_id;
    private String content;
    private long time;

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }
}
