/*
 * Data holder for one FAQ answer: its title, description and category name.
 */
package com.brirerix.optimotion.tv.user.bean;

public class QAndADetailBean {

    public String fqTitle;
    public String fqDesc;
    public String typeName;
}
