package com.cyrero.movebond.models.fitness.util;

import android.database.Cursor;
import android.support.v4.app.LoaderManager;

/**
 * Loader callbacks of the fitness screens, with the columns each of their queries reads.
 */
public abstract class BaseLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    //sports_summary: 步数统计
    public static final String[] STEP_SUMMARY_PROJECTIONS = {"totalSteps", "totalCalories", "totalDistance", "date", "isGetGoal"};
    //sports_detail: 每小时步数
    public static final String[] STEP_DETAIL_PROJECTIONS = {"dateHour", "steps", "calories", "distance"};
    //sleep_detail: 睡眠片段
    public static final String[] SLEEP_DETAIL_PROJECTIONS = {"sleep_type", "time_start", "time_end", "edit_start", "edit_end"};
    //sleep_summary: 每天睡眠统计
    public static final String[] SLEEP_SUMMARY_PROJECTIONS = {"date", "total_minutes", "deep_minutes", "time_start", "time_end"};
    //sports_summary: 我的页面统计
    public static final String[] STEP_SUMMARY_ME_PROJECTIONS = {"user_id", "device_id", "date", "goal", "totalSteps", "totalDistance", "isGetGoal"};
    //achievements: 徽章数量
    public static final String[] ACHIEVEMENT_COUNTS_PROJECTIONS = {"user_id", "badge_id", "badgeStatus"};
    //t_original_data: 每分钟步数, 用于运动徽章
    public static final String[] ACHIEVEMENT_WORKOUT_PROJECTIONS = {"user_id", "timestamp", "steps"};
}
