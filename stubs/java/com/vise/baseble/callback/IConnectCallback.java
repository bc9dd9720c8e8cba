// Stand-in for the ViseBle library (com.vise.baseble.callback.IConnectCallback): only the members this app calls.
package com.vise.baseble.callback;

import com.vise.baseble.core.DeviceMirror;
import com.vise.baseble.exception.BleException;

/** Results of ViseBle.connect, delivered on the main thread. */
public interface IConnectCallback {

    /** Connected and services discovered. */
    void onConnectSuccess(DeviceMirror deviceMirror);

    /** Every attempt (see the connect retry settings) failed. */
    void onConnectFailure(BleException exception);

    /** The link went down; isActive is true when this app asked for it. */
    void onDisconnect(boolean isActive);
}
