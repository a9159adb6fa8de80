package com.cyrero.movebond.data.entity.tmp;

import com.cyrero.movebond.data.entity.BadgeEntity;
import com.cyrero.movebond.data.entity.BaseListEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson target for a reply listing badges under "badges"; getListT returns that list, or null when
 * the key is missing.
 */
public class BadgeListEntity extends BaseListEntity<BadgeEntity> {
    @SerializedName("badges")
    private List<BadgeEntity> badges;

    @Override
    public List<BadgeEntity> getListT() {
        return badges;
    }
}
