// Stand-in for the ViseBle library (com.vise.baseble.exception.BleException): only the members this app calls.
package com.vise.baseble.exception;

/** A failed BLE step (connect, GATT operation, timeout) with a readable description. */
public class BleException extends Exception {

    private final String description;

    public BleException(String description) {
        super(description);
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
