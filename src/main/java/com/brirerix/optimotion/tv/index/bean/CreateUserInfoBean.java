/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.brirerix.optimotion.tv.index.bean;

public class CreateUserInfoBean {
}
