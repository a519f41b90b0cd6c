package com.dorvolin.sdk.module.antiaddction.tracker;

/**
 * 防沉迷时长状态：最近一次得到的剩余可玩时长（-1 为不限）与提醒类型
 */
public class PlayTimeTracker {

    private static volatile PlayTimeTracker instance;

    private int playTime = -1;
    private int remindType = 0;

    public static PlayTimeTracker getInstance() {
        if (instance == null) {
            synchronized (PlayTimeTracker.class) {
                if (instance == null) {
                    instance = new PlayTimeTracker();
                }
            }
        }
        return instance;
    }

    private PlayTimeTracker() {
    }

    /**
     * Back to the unlimited state: play time -1, remind type 0.
     */
    public synchronized void reset() {
        playTime = -1;
        remindType = 0;
    }

    public synchronized void update(int playTime, int remindType) {
        this.playTime = playTime;
        this.remindType = remindType;
    }

    public synchronized int getPlayTime() {
        return playTime;
    }

    public synchronized int getRemindType() {
        return remindType;
    }
}
