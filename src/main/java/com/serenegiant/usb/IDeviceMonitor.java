/*
 * Declares a generic contract for watching attached devices. A set of filters, added, replaced or
 * removed one at a time or as a list, narrows which devices are listed and counted. Permission can
 * be checked and requested for each device.
 */
package com.serenegiant.usb;

import java.util.Iterator;
import java.util.List;

/**
 * Both type parameters are unbounded, so implementers choose the filter and device types.
 */
public interface IDeviceMonitor<DeviceFilter, Device> {
    boolean requestPermission(Device pdbDevice);

    void addDeviceFilter(DeviceFilter deviceFilter) throws IllegalStateException;

    void addDeviceFilter(List<DeviceFilter> deviceFilterList) throws IllegalStateException;

    void setDeviceFilter(DeviceFilter deviceFilter) throws IllegalStateException;

    void setDeviceFilter(List<DeviceFilter> deviceFilterList) throws IllegalStateException;

    void removeDeviceFilter(DeviceFilter deviceFilter) throws IllegalStateException;

    void removeDeviceFilter(List<DeviceFilter> deviceFilterList) throws IllegalStateException;

    void destroy();

    int getDeviceCount() throws IllegalStateException;

    List<Device> getDeviceList() throws IllegalStateException;

    List<Device> getDeviceList(List<DeviceFilter> deviceFilterList) throws IllegalStateException;

    List<Device> getDeviceList(DeviceFilter deviceFilter) throws IllegalStateException;

    Iterator<Device> getDevices();

    boolean hasPermission(Device device) throws IllegalStateException;
}
