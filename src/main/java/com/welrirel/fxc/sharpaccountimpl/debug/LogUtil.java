/*
 * Wraps Android Log with a global on/off switch and a shared tag, and prefixes each message with
 * the calling file, method and line. The single-argument methods use the shared TAG and add a
 * level marker such as "[info]". The two-argument methods take an explicit tag and add no marker.
 * setTag and open change static state that every caller shares.
 */
package com.welrirel.fxc.sharpaccountimpl.debug;

import android.util.Log;

public class LogUtil {

  private static String TAG = "SharpAccountImpl-1.18";
  private static boolean logGate = true;

  public static void setTag(String tag){
	  TAG = tag;
  }

  public static void open(boolean open){
	  logGate = open;
  }

  public static void i(String msg) {
    if (logGate) {
      Log.i(TAG, "[info]" + buildMessage(msg));
    }
  }

  public static void d(String msg) {
    if (logGate) {
      Log.d(TAG, "[debug]" + buildMessage(msg));
    }
  }

  public static void e(String msg) {
    if (logGate) {
      Log.e(TAG, "[errer]" + buildMessage(msg));
    }
  }

  public static void v(String msg) {
    if (logGate) {
      Log.v(TAG, "[verbose]" + buildMessage(msg));
    }
  }

  public static void w(String msg) {
    if (logGate) {
      Log.w(TAG, "[warn]" + buildMessage(msg));
    }
  }

  public static void i(String tag, String msg) {
    if (logGate) {
      Log.i(tag, buildMessage(msg));
    }
  }

  public static void d(String tag, String msg) {
    if (logGate) {
      Log.d(tag, buildMessage(msg));
    }
  }

  public static void e(String tag, String msg) {
    if (logGate) {
      Log.e(tag, buildMessage(msg));
    }
  }

  public static void v(String tag, String msg) {
    if (logGate) {
      Log.v(tag, buildMessage(msg));
    }
  }

  public static void w(String tag, String msg) {
    if (logGate) {
      Log.w(tag, buildMessage(msg));
    }
  }

  public static String buildMessage(String msg) {
    // Index 2 skips buildMessage and the LogUtil wrapper and lands on the wrapper's caller, so
    // calling buildMessage directly reports one frame further up.
    StackTraceElement duplicateElement = new Throwable().fillInStackTrace().getStackTrace()[2];
    String fileName = duplicateElement.getFileName();
    String methodName = duplicateElement.getMethodName();
    String lineNumber = duplicateElement.getLineNumber() + "]";
    return " " + "[" + fileName + "." + methodName + "#" + lineNumber + msg;
  }
}
