/*
 * Serializable type with no fields or methods, so it carries no data.
 */
package com.brirerix.optimotion.tv.index.bean;

import java.io.Serializable;

public class ProductAndAgreementBean implements Serializable{
}
