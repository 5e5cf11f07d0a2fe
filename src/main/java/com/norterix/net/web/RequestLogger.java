/*
 * Holds a shared time format and a shared map of instances; log takes a message with class and
 * method names and discards it.
 */
package com.norterix.net.web;

import android.support.v4.util.ArrayMap;

import java.text.SimpleDateFormat;

public class RequestLogger {

  static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

  public static ArrayMap<String, RequestLogger> instances = new ArrayMap<>();



  // Intentionally does nothing.
  public static void log(String msg, String classname, String methodname) {
  }

}
