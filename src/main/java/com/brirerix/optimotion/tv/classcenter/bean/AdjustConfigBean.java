/*
 * Holds a single public idle timeout value, which is zero until assigned.
 */
package com.brirerix.optimotion.tv.classcenter.bean;

public class AdjustConfigBean {

    /**
     * 空闲预设值
     */
    public long idleTimeout;
}
