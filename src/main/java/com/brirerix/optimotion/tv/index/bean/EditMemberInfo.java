/*
 * Carries a single member code, fixed at construction, in a form Java serialization can write.
 */
package com.brirerix.optimotion.tv.index.bean;

import java.io.Serializable;

public class EditMemberInfo implements Serializable{
    private String memberCode;

    public EditMemberInfo(String memberCode) {
        this.memberCode = memberCode;
    }

    public String getMemberCode() {
        return memberCode;
    }
}
