package com.cyrero.movebond.ble.model;

import com.cyrero.movebond.ble.bleEntity.SportBleEntity;

import java.util.List;

/**
 * One batch of history records from the band, posted on RxBus as a whole.
 */
public class HistoryDataList {
    private List<SportBleEntity> entities;

    public List<SportBleEntity> getEntities() {
        return entities;
    }

    public void setEntities(List<SportBleEntity> entities) {
        this.entities = entities;
    }
}
