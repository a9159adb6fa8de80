/*
 * Holds one bar of a steps chart: its step count, its index in the chart, the day it belongs to,
 * the time span it covers and whether the goal was reached. It is a plain mutable holder filled
 * through setters, and its natural order is by step count, ascending.
 */
package com.cyrero.movebond.models.fitness.db;

/**
 * <p/>
 * 运动数据bean: one bar of a steps chart.
 */
public class SportBean implements Comparable<SportBean> {
    private int steps;              //步数
    private int position;           //柱子在图表中的索引位置
    private long date;              //归于哪一天, yyyyMMdd
    private long startTimestamp;    //柱子所覆盖时段的开始时间
    private long endTimeStamp;      //柱子所覆盖时段的结束时间
    private boolean getGoal;        //是否达到目标

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public long getEndTimeStamp() {
        return endTimeStamp;
    }

    public void setEndTimeStamp(long endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }

    public boolean isGetGoal() {
        return getGoal;
    }

    public void setGetGoal(boolean getGoal) {
        this.getGoal = getGoal;
    }

    //按照步数排序
    @Override
    public int compareTo(SportBean sportBean) {
        // Ascending by steps: a bar with 300 steps sorts before one with 1200 (300 - 1200 = -900),
        // and equal counts compare as 0 whatever the other fields hold.
        return this.steps - sportBean.steps;
    }
}
