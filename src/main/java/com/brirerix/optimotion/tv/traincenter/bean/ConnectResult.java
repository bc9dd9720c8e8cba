/*
 * Public error code and message pair that callers read and write directly.
 */
package com.brirerix.optimotion.tv.traincenter.bean;

public class ConnectResult {
    /**
     * 错误代码.
     */
    public int errorCode;
    /**
     * 错误的详细原因.
     */
    public String errorMsg;
}
