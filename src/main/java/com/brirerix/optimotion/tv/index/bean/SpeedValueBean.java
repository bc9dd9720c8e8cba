/*
 * Immutable holder for one long speed value, set once in the constructor.
 */
package com.brirerix.optimotion.tv.index.bean;

/**
 * 描述: 下载速度
 */
public class SpeedValueBean {
    private final long speed;

    public SpeedValueBean(long speed) {
        this.speed = speed;
    }

    public long getSpeed() {
        return speed;
    }
}
