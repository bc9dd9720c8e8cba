/*
 * Empty Serializable type declaring no fields or methods.
 */
package com.brirerix.optimotion.tv.mall.bean;

import java.io.Serializable;

public class PaymentRequestBean implements Serializable {
}
