/*
 * Declares an empty interface with no constants or methods.
 */
package com.brirerix.optimotion.tv.base.variant;

public interface Config {

}
