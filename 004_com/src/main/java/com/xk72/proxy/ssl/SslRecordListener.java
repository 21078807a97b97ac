/*
 * Callbacks for record-level events: length, data, alert, start, end, close, flush and error.
 */
package com.xk72.proxy.ssl;

public interface SslRecordListener {

  void onLength(long length);

  void onData(byte[] data);

  void onAlert(byte level, byte description);

  void onStart();

  void onEnd();

  void onClose();

  void onFlush();

  void onError();
}
