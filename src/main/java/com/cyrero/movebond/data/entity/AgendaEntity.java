package com.cyrero.movebond.data.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of an agenda item of a kid watch.
 */
public class AgendaEntity extends BaseEntity {
    @SerializedName("agenda_id")
    private String agenda_id;
    @SerializedName("device_id")
    private String device_id;
    @SerializedName("content")
    private String content;
    @SerializedName("time")
    private long time;

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    @Override
    public String getEntityId() {
        return agenda_id;
    }

    @Override
    public String getEntityDefaultFileName() {
        return AgendaEntity.class.getSimpleName();
    }

    /**
     * {$1} is the device id. An item that has its id addresses itself under the list.
     */
    @Override
    public String GetTURL() {
        if (agenda_id != null) {
            return "device/{$1}/agendas/" + agenda_id;
        }
        return "device/{$1}/agendas";
    }

    @Override
    public String GetListTURL() {
        return "device/{$1}/agendas";
    }
}
