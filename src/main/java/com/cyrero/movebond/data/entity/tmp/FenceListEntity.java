package com.cyrero.movebond.data.entity.tmp;

import com.cyrero.movebond.data.entity.BaseListEntity;
import com.cyrero.movebond.data.entity.FenceEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson target for a reply listing fences under "fences"; getListT returns that list, or null when
 * the key is missing.
 */
public class FenceListEntity extends BaseListEntity<FenceEntity> {
    @SerializedName("fences")
    private List<FenceEntity> fences;

    @Override
    public List<FenceEntity> getListT() {
        return fences;
    }
}
