/*
 * Picks and builds the data source for an entity by comparing the simple class name of the sample
 * object it is given with the string each EntityClazz constant returns from getValue(). create()
 * is the main entry point. For the current-uid name it returns a disk source directly, and for the
 * other names it handles it delegates to createCloudDataStore. That method pairs a freshly built
 * per-entity API object and JSON mapper with the factory's one shared cache. createLocalDataStore
 * offers disk-backed sources for two entity names. Only the sample's runtime class matters, never
 * its field values, and every call builds new instances rather than reusing earlier ones.
 */
package com.cyrero.movebond.data.datasource;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.cache.impl.EntityCacheImpl;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.datasource.impl.cloud.CloudAccountEntityDataSource;
import com.cyrero.movebond.data.datasource.impl.cloud.CloudActInfoDataSource;
import com.cyrero.movebond.data.datasource.impl.cloud.CloudAgendaDataSource;
import com.cyrero.movebond.data.datasource.impl.cloud.CloudBadgeEntityDataSource;
import com.cyrero.movebond.data.datasource.impl.cloud.CloudCmsDataSource;
import com.cyrero.movebond.data.datasource.impl.cloud.CloudContactEntityDataSource;
import com.cyrero.movebond.data.datasource.impl.cloud.CloudDailyGoalEntityDataSource;
import com.cyrero.movebond.data.datasource.impl.cloud.CloudDeviceEntityDataSource;
import com.cyrero.movebond.data.datasource.impl.cloud.CloudDeviceSettingsEntityDataSource;
import com.cyrero.movebond.data.datasource.impl.cloud.CloudFenceEntityDataSource;
import com.cyrero.movebond.data.datasource.impl.cloud.CloudFileDataSource;
import com.cyrero.movebond.data.datasource.impl.cloud.CloudHealthInfoEntityDataSource;
import com.cyrero.movebond.data.datasource.impl.cloud.CloudHealthSammaryInfoEntityDataSource;
import com.cyrero.movebond.data.datasource.impl.cloud.CloudLbsDataSource;
import com.cyrero.movebond.data.datasource.impl.cloud.CloudOriginalDataInfoDataSource;
import com.cyrero.movebond.data.datasource.impl.cloud.CloudSleepInfoDataSource;
import com.cyrero.movebond.data.datasource.impl.cloud.CloudSportDataTimeStampEnityDataSource;
import com.cyrero.movebond.data.datasource.impl.cloud.CloudTimeLineDataSource;
import com.cyrero.movebond.data.datasource.impl.cloud.CloudVcsDataSource;
import com.cyrero.movebond.data.datasource.impl.cloud.CloudWorkoutInfoDataSource;
import com.cyrero.movebond.data.datasource.impl.disk.DiskAccountDataSource;
import com.cyrero.movebond.data.datasource.impl.disk.DiskCurrentUidDataSource;
import com.cyrero.movebond.data.datasource.impl.disk.DiskDeviceSettingsDataSource;
import com.cyrero.movebond.data.entity.AccountEntity;
import com.cyrero.movebond.data.entity.ActInfoEntity;
import com.cyrero.movebond.data.entity.AgendaEntity;
import com.cyrero.movebond.data.entity.BadgeEntity;
import com.cyrero.movebond.data.entity.CmsEntity;
import com.cyrero.movebond.data.entity.ContactEntity;
import com.cyrero.movebond.data.entity.DailyGoalInfoEntity;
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
import com.cyrero.movebond.data.entity.mapper.EntityJsonMapper;
import com.cyrero.movebond.data.entity.tmp.EntityClazz;
import com.cyrero.movebond.data.net.impl.AccountApiImpl;
import com.cyrero.movebond.data.net.impl.ActInfoApiImpl;
import com.cyrero.movebond.data.net.impl.AgendaApiImpl;
import com.cyrero.movebond.data.net.impl.BadgeApiImpl;
import com.cyrero.movebond.data.net.impl.CmsApiImpl;
import com.cyrero.movebond.data.net.impl.ContactApiImpl;
import com.cyrero.movebond.data.net.impl.DailyGoalApiImpl;
import com.cyrero.movebond.data.net.impl.DeviceApiImpl;
import com.cyrero.movebond.data.net.impl.DeviceSettingsApiImpl;
import com.cyrero.movebond.data.net.impl.FenceApiImpl;
import com.cyrero.movebond.data.net.impl.FileApiImpl;
import com.cyrero.movebond.data.net.impl.HealthInfoApiImpl;
import com.cyrero.movebond.data.net.impl.HealthSummaryInfoApiImpl;
import com.cyrero.movebond.data.net.impl.LbsApiImpl;
import com.cyrero.movebond.data.net.impl.OriginalDataInfoApiImpl;
import com.cyrero.movebond.data.net.impl.RestApiImpl;
import com.cyrero.movebond.data.net.impl.SleepInfoApiImpl;
import com.cyrero.movebond.data.net.impl.SportDataTimeStampApiImpl;
import com.cyrero.movebond.data.net.impl.TimeLineApiImpl;
import com.cyrero.movebond.data.net.impl.VcsApiImpl;
import com.cyrero.movebond.data.net.impl.WorkoutApiImpl;

/**
 * Because dispatch uses getSimpleName(), a subclass of an entity does not match its parent's
 * constant. An anonymous class, whose simple name is empty, does not match either, and both end in
 * an IllegalArgumentException branch.
 */
public class EntityDataStoreFactory<T> {
    private final String TAG = "EntityDataStoreFactory";

    /**
     * The single cache handed to every data source this factory creates, each time cast unchecked
     * to the entity's typed IEntityCache. It is not final so that setEntityCache can swap it.
     */
    private IEntityCache<T> entityCache;
    private final Context context;

    /**
     * Both arguments are required, and a null for either throws IllegalArgumentException before
     * any field is set. The cache parameter is raw, so any IEntityCache is accepted and stored as
     * IEntityCache<T> without a type check.
     */
    public EntityDataStoreFactory(Context context, IEntityCache entityCache) {
        if (context == null || entityCache == null) {
            throw new IllegalArgumentException("Constructor parameters cannot be null!!!");
        }
        // Keeping the application context rather than the caller's context means the factory, and
        // every API object it builds from this field, holds no reference to an Activity or other
        // short-lived context.
        this.context = context.getApplicationContext();
        this.entityCache = entityCache;
    }

    public EntityDataStoreFactory(Context context) {
        // Builds a default EntityCacheImpl from the given context and passes it to the checking
        // constructor above.
        this(context, new EntityCacheImpl(context));
    }

    /**
     * Replaces the cache for data sources created after this call; sources created earlier were
     * given the previous object. No null check is made here, so a null is stored as is.
     */
    public void setEntityCache(IEntityCache<T> entityCache) {
        this.entityCache = entityCache;
    }

    /**
     * Requires a non-null sample, because t.getClass() in the log line throws NullPointerException
     * for null. Names are tested in order and the first match wins. For example, a sample whose
     * simple name equals EntityClazz.ACCOUNT_ENTITY.getValue() goes to createCloudDataStore, and
     * the result is cast to IAccountDataSource. Any name not in this chain throws
     * IllegalArgumentException, including the sleep-info and original-data-info names that
     * createCloudDataStore itself accepts.
     */
    public IEntityDataSource create(final T t) {
        Log.d(TAG, "t class name:" + t.getClass().getSimpleName());
        if (t.getClass().getSimpleName().equals(EntityClazz.ACCOUNT_ENTITY.getValue())) {
            // The cast narrows the generic source from createCloudDataStore to the entity-specific
            // interface. If the returned object does not implement it, a ClassCastException is
            // thrown at this point.
            return (IAccountDataSource) this.createCloudDataStore(t);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.CURRENT_UID_ENTITY.getValue())) {
            // The current-uid case is served from the shared cache without going through
            // createCloudDataStore, which returns null for this name.
            return new DiskCurrentUidDataSource((IEntityCache) entityCache);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.FILE_ENTITY.getValue())) {
            return (IFileDataSource) this.createCloudDataStore(t);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.LBS_ENTITY.getValue())) {
            return (ILbsDataSource) this.createCloudDataStore(t);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.ACT_INFO_ENTITY.getValue())) {
            return (IActDataSource) this.createCloudDataStore(t);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.VCS_ENTITY.getValue())) {
            return (IVcsDataSource) this.createCloudDataStore(t);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.CMS_ENTITY.getValue())) {
            return (ICmsDataSource) this.createCloudDataStore(t);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.CONTACT_ENTITY.getValue())) {
            return (IContactDataSource) this.createCloudDataStore(t);

        } else if (t.getClass().getSimpleName().equals(EntityClazz.DEVICE_ENTITY.getValue())) {
            return (IDeviceDataSource) this.createCloudDataStore(t);

        } else if (t.getClass().getSimpleName().equals(EntityClazz.DEVICE_SETTINGS_ENTITY.getValue())) {
            return (IDeviceSettingsDataSource) this.createCloudDataStore(t);

        } else if (t.getClass().getSimpleName().equals(EntityClazz.FENCE_ENTITY.getValue())) {
            return (IFenceDataSource) this.createCloudDataStore(t);

        } else if (t.getClass().getSimpleName().equals(EntityClazz.AGENDA_ENTITY.getValue())) {
            return (IAgendaDataSource) this.createCloudDataStore(t);

        } else if (t.getClass().getSimpleName().equals(EntityClazz.BADGE_ENTITY.getValue())) {
            return (IBadgeDataSource) this.createCloudDataStore(t);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.HEART_INFO_ENTITY.getValue())) {
            return (IHealthDataSource) this.createCloudDataStore(t);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.TIMELINE_ENTITY.getValue())) {
            return (ITimeLineDataSource) this.createCloudDataStore(t);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.HEALTH_SUMMARY_INFO_ENTITY.getValue())) {
            return (IHealthSummaryDataSource) this.createCloudDataStore(t);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.SPORT_DATA_TIME_STAMP.getValue())) {
            return (ISportDataTimeStampDataSource) this.createCloudDataStore(t);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.WORKOUT_ENITITY.getValue())) {
            return (IWorkoutDataSource) this.createCloudDataStore(t);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.DAILYGOAL_ENITITY.getValue())) {
            return (IDailyGoalDataSource) this.createCloudDataStore(t);
        } else {
            throw new IllegalArgumentException("Class Name is Wrong!");
        }
    }

    /**
     * Each branch creates a new API implementation with the application context and a new
     * EntityJsonMapper for that entity. It then wraps both in a cloud source together with the
     * shared cache, cast to the matching IEntityCache type. A null t is allowed here and yields
     * the generic CloudEntityDataSource. The current-uid name yields null, and any other unlisted
     * name throws IllegalArgumentException.
     */
    public IEntityDataSource createCloudDataStore(final T t) {
        if (t == null) {
            // With no sample to inspect, the generic RestApiImpl with a raw mapper is used instead
            // of an entity-specific API.
            RestApiImpl _restApi =
                    new RestApiImpl(this.context, new EntityJsonMapper());
            return new CloudEntityDataSource(_restApi, this.entityCache);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.ACCOUNT_ENTITY.getValue())) {
            AccountApiImpl _restApi =
                    new AccountApiImpl(this.context, new EntityJsonMapper<AccountEntity>());
            return new CloudAccountEntityDataSource(_restApi, (IEntityCache<AccountEntity>) this.entityCache);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.CURRENT_UID_ENTITY.getValue())) {
            // no cloud data source for the current uid; falls through to return null
        } else if (t.getClass().getSimpleName().equals(EntityClazz.FILE_ENTITY.getValue())) {
            FileApiImpl _restApi =
                    new FileApiImpl(this.context, new EntityJsonMapper<FileEntity>());
            return new CloudFileDataSource(_restApi, (IEntityCache<FileEntity>) this.entityCache);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.LBS_ENTITY.getValue())) {
            LbsApiImpl _restApi =
                    new LbsApiImpl(this.context, new EntityJsonMapper<LbsEntity>());
            return new CloudLbsDataSource(_restApi, (IEntityCache<LbsEntity>) this.entityCache);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.ACT_INFO_ENTITY.getValue())) {
            ActInfoApiImpl _restApi =
                    new ActInfoApiImpl(this.context, new EntityJsonMapper<ActInfoEntity>());
            return new CloudActInfoDataSource(_restApi, (IEntityCache<ActInfoEntity>) this.entityCache);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.SLEEP_INFO_ENTITY.getValue())) {
            SleepInfoApiImpl _restApi =
                    new SleepInfoApiImpl(this.context, new EntityJsonMapper<SleepInfoEntity>());
            return new CloudSleepInfoDataSource(_restApi, (IEntityCache<SleepInfoEntity>) this.entityCache);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.VCS_ENTITY.getValue())) {
            VcsApiImpl _restApi =
                    new VcsApiImpl(this.context, new EntityJsonMapper<VcsEntity>());
            return new CloudVcsDataSource(_restApi, (IEntityCache<VcsEntity>) this.entityCache);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.CMS_ENTITY.getValue())) {
            CmsApiImpl _restApi =
                    new CmsApiImpl(this.context, new EntityJsonMapper<CmsEntity>());
            return new CloudCmsDataSource(_restApi, (IEntityCache<CmsEntity>) this.entityCache);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.CONTACT_ENTITY.getValue())) {
            ContactApiImpl _restApi =
                    new ContactApiImpl(this.context, new EntityJsonMapper<ContactEntity>());
            return new CloudContactEntityDataSource(_restApi, (IEntityCache<ContactEntity>) this.entityCache);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.DEVICE_ENTITY.getValue())) {
            // This branch uses a raw mapper and a raw cache cast, so no element type is fixed for
            // the device API at this point.
            DeviceApiImpl _restApi =
                    new DeviceApiImpl(this.context, new EntityJsonMapper());
            return new CloudDeviceEntityDataSource(_restApi, (IEntityCache) this.entityCache);

        } else if (t.getClass().getSimpleName().equals(EntityClazz.DEVICE_SETTINGS_ENTITY.getValue())) {
            DeviceSettingsApiImpl _restApi =
                    new DeviceSettingsApiImpl(this.context, new EntityJsonMapper<DeviceSettingsEntity>());
            return new CloudDeviceSettingsEntityDataSource(_restApi, (IEntityCache<DeviceSettingsEntity>) this.entityCache);

        } else if (t.getClass().getSimpleName().equals(EntityClazz.FENCE_ENTITY.getValue())) {
            FenceApiImpl _restApi =
                    new FenceApiImpl(this.context, new EntityJsonMapper<FenceEntity>());
            return new CloudFenceEntityDataSource(_restApi, (IEntityCache<FenceEntity>) this.entityCache);

        } else if (t.getClass().getSimpleName().equals(EntityClazz.AGENDA_ENTITY.getValue())) {
            AgendaApiImpl _restApi =
                    new AgendaApiImpl(this.context, new EntityJsonMapper<AgendaEntity>());
            return new CloudAgendaDataSource(_restApi, (IEntityCache<AgendaEntity>) this.entityCache);

        } else if (t.getClass().getSimpleName().equals(EntityClazz.BADGE_ENTITY.getValue())) {
            BadgeApiImpl _restApi =
                    new BadgeApiImpl(this.context, new EntityJsonMapper<BadgeEntity>());
            return new CloudBadgeEntityDataSource(_restApi, (IEntityCache<BadgeEntity>) this.entityCache);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.HEART_INFO_ENTITY.getValue())) {
            HealthInfoApiImpl _restApi =
                    new HealthInfoApiImpl(this.context, new EntityJsonMapper<HealthInfoEntity>());
            return new CloudHealthInfoEntityDataSource(_restApi, (IEntityCache<HealthInfoEntity>) this.entityCache);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.SPORT_DATA_TIME_STAMP.getValue())) {
            SportDataTimeStampApiImpl _restApi =
                    new SportDataTimeStampApiImpl(this.context, new EntityJsonMapper<SportDataTimeStampEntity>());
            return new CloudSportDataTimeStampEnityDataSource(_restApi, (IEntityCache<SportDataTimeStampEntity>) this.entityCache);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.TIMELINE_ENTITY.getValue())) {
            TimeLineApiImpl _restApi =
                    new TimeLineApiImpl(this.context, new EntityJsonMapper<TimeLineEntity>());
            return new CloudTimeLineDataSource(_restApi, (IEntityCache<TimeLineEntity>) this.entityCache);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.HEALTH_SUMMARY_INFO_ENTITY.getValue())) {
            HealthSummaryInfoApiImpl _restApi =
                    new HealthSummaryInfoApiImpl(this.context, new EntityJsonMapper<HealthSummaryInfoEntity>());
            return new CloudHealthSammaryInfoEntityDataSource(_restApi, (IEntityCache<HealthSummaryInfoEntity>) this.entityCache);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.WORKOUT_ENITITY.getValue())) {
            WorkoutApiImpl _restApi =
                    new WorkoutApiImpl(this.context, new EntityJsonMapper<WorkoutEntity>());
            return new CloudWorkoutInfoDataSource(_restApi, (IEntityCache<WorkoutEntity>) this.entityCache);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.DAILYGOAL_ENITITY.getValue())) {
            DailyGoalApiImpl _restApi =
                    new DailyGoalApiImpl(this.context, new EntityJsonMapper<DailyGoalInfoEntity>());
            return new CloudDailyGoalEntityDataSource(_restApi, (IEntityCache<DailyGoalInfoEntity>) this.entityCache);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.ORIGINAL_DATA_INFO_ENTITY.getValue())) {
            OriginalDataInfoApiImpl _restApi =
                    new OriginalDataInfoApiImpl(this.context, new EntityJsonMapper<OriginalDataInfoEntity>());
            return new CloudOriginalDataInfoDataSource(_restApi, (IEntityCache<OriginalDataInfoEntity>) this.entityCache);
        } else {
            throw new IllegalArgumentException("DataStore factory create datastore failed!" +
                    "Class Name is Wrong!");
        }
        // Every other branch returns or throws, so this null is reached only for the current-uid
        // name. create() never gets here because it handles that name itself first.
        return null;
    }

    /**
     * Returns a disk-backed source over the shared cache for the account and device-settings names
     * only. A null sample and every other name throw IllegalArgumentException.
     */
    public IEntityDataSource createLocalDataStore(T t) {
        if (t == null) {
            // Null is rejected explicitly here. By contrast, create() fails with
            // NullPointerException on null, and createCloudDataStore falls back to the generic
            // source.
            throw new IllegalArgumentException("DataStore factory create datastore failed!" +
                    "Class Name is Wrong!");

        }
        if (t.getClass().getSimpleName().equals(EntityClazz.ACCOUNT_ENTITY.getValue())) {
            return new DiskAccountDataSource((IEntityCache<AccountEntity>) this.entityCache);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.DEVICE_SETTINGS_ENTITY.getValue())) {
            return new DiskDeviceSettingsDataSource((IEntityCache<DeviceSettingsEntity>) this.entityCache);
        } else {
            throw new IllegalArgumentException("DataStore factory create datastore failed!" +
                    "Class Name is Wrong!");
        }
    }


}
