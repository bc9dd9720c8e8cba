/*
 * Holds the valid flag, sso_uid, and an error_code and error_msg pair as public fields.
 */
package com.brirerix.optimotion.tv.classcenter.bean;

public class CheckTokenBean {
    public boolean valid;

    public String sso_uid;

    public int error_code;
    public String error_msg;

}
