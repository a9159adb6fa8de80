/*
 * Saves the daily goal by casting the cloud store for the entity to IDailyGoalDataSource and
 * subscribing on the IO scheduler, emitting the resulting DailyGoalInfo. There is no offline path,
 * and the generic CRUD methods are inherited unchanged.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;

import com.cyrero.movebond.data.datasource.IDailyGoalDataSource;
import com.cyrero.movebond.data.entity.DailyGoalInfoEntity;
import com.cyrero.movebond.data.repository.IDailyGoalDataRepository;
import com.cyrero.movebond.data.uiEntity.DailyGoalInfo;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Data for setting daily goal data.
 */
public class DailyGoalDataRepositoryImpl extends DataRepositoryImpl<DailyGoalInfoEntity> implements IDailyGoalDataRepository {

    private Context mContext;

    public DailyGoalDataRepositoryImpl(Context context) {
        // The context goes to the base class, which builds the data store factory from it.
        super(context);

        this.mContext = context;

    }

    @Override
    public Observable<DailyGoalInfo> SetDailyGoal(DailyGoalInfoEntity dailyGoalInfoEntity) {
        return ((IDailyGoalDataSource) this.dataStoreFactory.createCloudDataStore(dailyGoalInfoEntity))
                .SetDailyGoal(dailyGoalInfoEntity)
                .subscribeOn(Schedulers.io());
    }
}
