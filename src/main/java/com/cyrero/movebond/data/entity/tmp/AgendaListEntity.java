package com.cyrero.movebond.data.entity.tmp;

import com.cyrero.movebond.data.entity.AgendaEntity;
import com.cyrero.movebond.data.entity.BaseListEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson target for a reply whose list sits under "agendas"; getListT hands it to BaseListEntity
 * callers, null if the key is absent.
 */
public class AgendaListEntity extends BaseListEntity<AgendaEntity> {
    @SerializedName("agendas")
    private List<AgendaEntity> agendas;

    @Override
    public List<AgendaEntity> getListT() {
        return agendas;
    }
}
