package com.brirerix.optimotion.tv.index.bean;

/**
 * Body of the member signs log: a member's age, height and weight at one time.
 */
public class MemberSignsLogAppDto {
    private String accountCode;
    private String memberCode;
    private int age;
    private int height;
    private int weight;

    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }

    public void setMemberCode(String memberCode) {
        this.memberCode = memberCode;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
