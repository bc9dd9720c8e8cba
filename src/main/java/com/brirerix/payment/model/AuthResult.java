/*
 * Empty result type returned by getAuthResult; it holds no data.
 */
package com.brirerix.payment.model;

public class AuthResult {
}
