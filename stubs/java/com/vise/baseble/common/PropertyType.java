// Stand-in for the ViseBle library (com.vise.baseble.common.PropertyType): only the members this app calls.
package com.vise.baseble.common;

/** What a GATT channel is used for. */
public enum PropertyType {
    PROPERTY_READ,
    PROPERTY_WRITE,
    PROPERTY_NOTIFY,
    PROPERTY_INDICATE
}
