/*
 * Opens the wearable SQLite database through OrmLite and owns its schema. The constructor passes
 * the contract's file name and version, onCreate builds the seven entity tables on first open, and
 * onUpgrade replaces them when the stored version is older. Upgrades migrate nothing; every table
 * is dropped and rebuilt empty.
 */
package com.cyrero.movebond.data.dataBase.provider;

import android.content.Context;

import com.cyrero.movebond.data.dataBase.model.AchievementDBEntity;
import com.cyrero.movebond.data.dataBase.model.OriginalDataDBEntity;
import com.cyrero.movebond.data.dataBase.model.SleepDetailDBEntity;
import com.cyrero.movebond.data.dataBase.model.SleepSummaryDBEntity;
import com.cyrero.movebond.data.dataBase.model.SportsDetailDBEntity;
import com.cyrero.movebond.data.dataBase.model.SportsSummaryDBEntity;
import com.cyrero.movebond.data.dataBase.model.UserEntity;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import android.database.sqlite.SQLiteDatabase;

/**
 * <p>
 * OrmLite: the DataBaseHelper which  helper class to create and upgrade the database and to
 * give us the DAOs(Data Access Objects)
 */
public class DataBaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * The null argument selects the default cursor factory; DATABASE_VERSION from the contract
     * decides whether onCreate or onUpgrade runs on first use.
     */
    public DataBaseHelper(Context context) {
        super(context, DBEntityContract.DATABASE_NAME, null, DBEntityContract.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // All seven creations share one try block, so an SQLException on one table skips the
        // tables after it and is only printed, leaving the database partly built while onCreate
        // still returns normally.
        try {

            //创建所有的数据库表结构
            // 帐户信息 {表}
            TableUtils.createTableIfNotExists(connectionSource, UserEntity.class);
            //运动数据
            TableUtils.createTableIfNotExists(connectionSource, SportsDetailDBEntity.class);

            TableUtils.createTableIfNotExists(connectionSource, SportsSummaryDBEntity.class);

            TableUtils.createTableIfNotExists(connectionSource, SleepDetailDBEntity.class);

            TableUtils.createTableIfNotExists(connectionSource, SleepSummaryDBEntity.class);

            TableUtils.createTableIfNotExists(connectionSource, AchievementDBEntity.class);

            TableUtils.createTableIfNotExists(connectionSource, OriginalDataDBEntity.class);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Every table is dropped before any is recreated because createTable, unlike
        // createTableIfNotExists, fails when the table already exists; the true flag ignores drop
        // errors, so a stored schema lacking some table still upgrades.
        try {
            //drop all of begin
            TableUtils.dropTable(connectionSource, UserEntity.class, true);
            TableUtils.dropTable(connectionSource, SportsDetailDBEntity.class, true);
            TableUtils.dropTable(connectionSource, SportsSummaryDBEntity.class, true);
            TableUtils.dropTable(connectionSource, SleepDetailDBEntity.class, true);
            TableUtils.dropTable(connectionSource, SleepSummaryDBEntity.class, true);
            TableUtils.dropTable(connectionSource, AchievementDBEntity.class, true);
            TableUtils.dropTable(connectionSource, OriginalDataDBEntity.class, true);
            //再次创建新的数据表
            TableUtils.createTable(connectionSource, UserEntity.class);
            // Recreation starts from empty tables whatever oldVersion and newVersion are, so for
            // example a move from 6 to 7 discards all stored user, sports, sleep, achievement and
            // original data.
            TableUtils.createTable(connectionSource, SportsDetailDBEntity.class);
            TableUtils.createTable(connectionSource, SportsSummaryDBEntity.class);
            TableUtils.createTable(connectionSource, SleepDetailDBEntity.class);
            TableUtils.createTable(connectionSource, SleepSummaryDBEntity.class);
            TableUtils.createTable(connectionSource, AchievementDBEntity.class);
            TableUtils.createTable(connectionSource, OriginalDataDBEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
