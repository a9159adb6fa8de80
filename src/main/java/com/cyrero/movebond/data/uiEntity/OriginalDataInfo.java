/*
 * Carries the data for one exchange with the server as a mutable bean with plain getters and
 * setters and no logic of its own. Its fields fall into groups that serve different calls: step
 * records keyed by user, device and timestamp; flags for whether motion and sleep data were
 * already analysed; a time range with a list of raw data entries for upload; a token, size and
 * counters for paged queries; and a delete type with the times to clear before a day's data is
 * uploaded. toString lists every field.
 */
package com.cyrero.movebond.data.uiEntity;

import com.cyrero.movebond.data.entity.tmp.OriginalDataEntity;

import java.util.List;

/**
 * 用于与服务器之间传递的数据
 */

public class OriginalDataInfo extends BaseUiEntity {

    //默认数据
    private String user_id;//用户ID
    private String device_id;//设备ID
    private long timestamp;//时间戳
    private int steps;//日步数
    private int dateType;//数据属于天的维度或者小时的维度
    private int sleepFlag;//睡眠标志
    private int watchType;//设备类型

    //用于查询运动数据和睡眠数据是否已经分析
    private boolean isSportData;//是否是运动数据
    /**
     * Both calculated flags start false, so a new object reads as not yet analysed until one of
     * the setters changes them.
     */
    private boolean hasCalculatedSport;//是否已经计算过了
    private boolean hasCalculatedSleep;//是否已经计算过了

    //提交运动数据
    private long start_time;//开始时间
    private long end_time;//结束时间
    /**
     * This list is stored by reference and may be null. Its getter does not create an empty list,
     * unlike the lazy list getters in DeviceSettings.
     */
    private List<OriginalDataEntity> originialDataList;

    /**
     * page_token and new_page_token are separate fields, so storing a newly returned token does
     * not overwrite the token already held in page_token.
     */
    private String page_token;//翻页触发器
    private int page_size;//每页条数
    private String new_page_token;//新的token
    private int page;//当前是第几页
    private int total;//数据总条数

    private int delete_type;//删除类型
    /**
     * This list is null until set, and the getter returns the stored list itself, so edits through
     * it change this object.
     */
    private List<Long> delete_check_times;//上传日数据之前先选择要删除的数据

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public int getDateType() {
        return dateType;
    }

    public void setDateType(int dateType) {
        this.dateType = dateType;
    }

    public int getSleepFlag() {
        return sleepFlag;
    }

    public void setSleepFlag(int sleepFlag) {
        this.sleepFlag = sleepFlag;
    }

    public int getWatchType() {
        return watchType;
    }

    public void setWatchType(int watchType) {
        this.watchType = watchType;
    }

    public boolean isSportData() {
        return isSportData;
    }

    /**
     * Under JavaBeans naming for boolean properties, the isSportData/setSportData pair exposes a
     * property called sportData. Anything that maps by property name will therefore see sportData,
     * not isSportData.
     */
    public void setSportData(boolean sportData) {
        isSportData = sportData;
    }

    public boolean isHasCalculatedSport() {
        return hasCalculatedSport;
    }

    public void setHasCalculatedSport(boolean hasCalculatedSport) {
        this.hasCalculatedSport = hasCalculatedSport;
    }

    public boolean isHasCalculatedSleep() {
        return hasCalculatedSleep;
    }

    public void setHasCalculatedSleep(boolean hasCalculatedSleep) {
        this.hasCalculatedSleep = hasCalculatedSleep;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public List<OriginalDataEntity> getOriginialDataList() {
        return originialDataList;
    }

    public void setOriginialDataList(List<OriginalDataEntity> originialDataList) {
        this.originialDataList = originialDataList;
    }

    public String getPage_token() {
        return page_token;
    }

    public void setPage_token(String page_token) {
        this.page_token = page_token;
    }

    public int getPage_size() {
        return page_size;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }

    public String getNew_page_token() {
        return new_page_token;
    }

    public void setNew_page_token(String new_page_token) {
        this.new_page_token = new_page_token;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getDelete_type() {
        return delete_type;
    }

    public void setDelete_type(int delete_type) {
        this.delete_type = delete_type;
    }

    public List<Long> getDelete_check_times() {
        return delete_check_times;
    }

    public void setDelete_check_times(List<Long> delete_check_times) {
        this.delete_check_times = delete_check_times;
    }

    @Override
    public String toString() {
        // Prints originialDataList and delete_check_times through their own toString, so each list
        // entry adds to the output and long lists give long strings.
        return "OriginalDataInfo{" +
                "user_id='" + user_id + '\'' +
                ", device_id='" + device_id + '\'' +
                ", timestamp=" + timestamp +
                ", steps=" + steps +
                ", dateType=" + dateType +
                ", sleepFlag=" + sleepFlag +
                ", watchType=" + watchType +
                ", isSportData=" + isSportData +
                ", hasCalculatedSport=" + hasCalculatedSport +
                ", hasCalculatedSleep=" + hasCalculatedSleep +
                ", start_time=" + start_time +
                ", end_time=" + end_time +
                ", originialDataList=" + originialDataList +
                ", page_token='" + page_token + '\'' +
                ", page_size=" + page_size +
                ", new_page_token='" + new_page_token + '\'' +
                ", page=" + page +
                ", total=" + total +
                ", delete_type=" + delete_type +
                ", delete_check_times=" + delete_check_times +
                '}';
    }
}
