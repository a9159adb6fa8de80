/*
 * Tags each stored entity kind with the simple class name of its entity class and turns such a
 * name back into the constant. The static block indexes every constant by that name when the enum
 * loads, so lookup is a single map read.
 */
package com.cyrero.movebond.data.entity.tmp;

import com.cyrero.movebond.data.entity.AccountEntity;
import com.cyrero.movebond.data.entity.ActInfoEntity;
import com.cyrero.movebond.data.entity.AgendaEntity;
import com.cyrero.movebond.data.entity.BadgeEntity;
import com.cyrero.movebond.data.entity.CmsEntity;
import com.cyrero.movebond.data.entity.ContactEntity;
import com.cyrero.movebond.data.entity.CurrentUidEntity;
import com.cyrero.movebond.data.entity.DailyGoalInfoEntity;
import com.cyrero.movebond.data.entity.DeviceEntity;
import com.cyrero.movebond.data.entity.DeviceSettingsEntity;
import com.cyrero.movebond.data.entity.FenceEntity;
import com.cyrero.movebond.data.entity.FileEntity;
import com.cyrero.movebond.data.entity.HealthInfoEntity;
import com.cyrero.movebond.data.entity.HealthSummaryInfoEntity;
import com.cyrero.movebond.data.entity.LbsEntity;
import com.cyrero.movebond.data.entity.OriginalDataInfoEntity;
import com.cyrero.movebond.data.entity.SleepInfoEntity;
import com.cyrero.movebond.data.entity.SportDataTimeStampEntity;
import com.cyrero.movebond.data.entity.TimeLineEntity;
import com.cyrero.movebond.data.entity.VcsEntity;
import com.cyrero.movebond.data.entity.WorkoutEntity;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Each value comes from Class.getSimpleName, so renaming an entity class changes the string its
 * constant carries, and the old string stops resolving.
 */
public enum EntityClazz {
    ACCOUNT_ENTITY(AccountEntity.class.getSimpleName()),
    ACT_INFO_ENTITY(ActInfoEntity.class.getSimpleName()),
    SLEEP_INFO_ENTITY(SleepInfoEntity.class.getSimpleName()),
    AGENDA_ENTITY(AgendaEntity.class.getSimpleName()),
    BADGE_ENTITY(BadgeEntity.class.getSimpleName()),
    CMS_ENTITY(CmsEntity.class.getSimpleName()),
    CURRENT_UID_ENTITY(CurrentUidEntity.class.getSimpleName()),
    CONTACT_ENTITY(ContactEntity.class.getSimpleName()),
    DAILYGOAL_ENITITY(DailyGoalInfoEntity.class.getSimpleName()),
    DEVICE_ENTITY(DeviceEntity.class.getSimpleName()),
    DEVICE_SETTINGS_ENTITY(DeviceSettingsEntity.class.getSimpleName()),
    FENCE_ENTITY(FenceEntity.class.getSimpleName()),
    FILE_ENTITY(FileEntity.class.getSimpleName()),
    HEART_INFO_ENTITY(HealthInfoEntity.class.getSimpleName()),
    HEALTH_SUMMARY_INFO_ENTITY(HealthSummaryInfoEntity.class.getSimpleName()),
    LBS_ENTITY(LbsEntity.class.getSimpleName()),
    SPORT_DATA_TIME_STAMP(SportDataTimeStampEntity.class.getSimpleName()),
    TIMELINE_ENTITY(TimeLineEntity.class.getSimpleName()),
    VCS_ENTITY(VcsEntity.class.getSimpleName()),
    WORKOUT_ENITITY(WorkoutEntity.class.getSimpleName()),
    ORIGINAL_DATA_INFO_ENTITY(OriginalDataInfoEntity.class.getSimpleName());


    /**
     * Holds the class name, which differs from Enum.name(): ACCOUNT_ENTITY.name() gives
     * "ACCOUNT_ENTITY" while getValue() gives "AccountEntity".
     */
    private String name;
    private EntityClazz(String name) {
        this.name = name;
    }
    public String getValue(){
        return name;
    }

    /**
     * If two constants ever had the same simple name, the later one in declaration order would
     * replace the earlier one here.
     */
    private static final Map<String, EntityClazz> lookup = new HashMap<String, EntityClazz>();
    static{
        for(EntityClazz s : EnumSet.allOf(EntityClazz.class))
            lookup.put(s.getValue(), s);
    }

    /**
     * Matches exactly and case-sensitively: "WorkoutEntity" yields WORKOUT_ENITITY, while
     * "workoutentity" yields null.
     */
    public static EntityClazz lookup(String value) {
        return lookup.get(value);
    }
}
