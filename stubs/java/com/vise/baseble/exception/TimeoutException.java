// Stand-in for the ViseBle library (com.vise.baseble.exception.TimeoutException): only the members this app calls.
package com.vise.baseble.exception;

/** A scan, connection or GATT operation that got no answer in time. */
public class TimeoutException extends BleException {

    public TimeoutException() {
        super("Timeout Exception Occurred!");
    }
}
