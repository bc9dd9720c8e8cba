/*
 * Generic reply envelope with status, msg and data fields, plus setters for deserialisation;
 * isSuccess compares the status with STATUS_OK.
 */
package com.brirerix.optimotion.tv.base.http.bean;

import java.io.Serializable;

/**
 * Envelope of every server reply: {"status":0,"msg":"...","data":...}. Status 0 means success.
 */
public class BaseEntity<T> implements Serializable {

    public static final int STATUS_OK = 0;

    /**
     * An int defaults to 0, so an entity whose status is never set counts as a success.
     */
    private int status;
    private String msg;
    private T data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return status == STATUS_OK;
    }
}
