/*
 * Exports a session by first filling a fresh csaQ root from it and then writing that root through
 * the stream overload. The File variant buffers its output and closes the stream even when writing
 * fails.
 */
package com.solsavo.export;

import com.solsavo.model.csaQ;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class QrVK extends xHUc implements KnUS {

  @Override
  public void qpgr(com.solsavo.model.HKxp session, OutputStream out) throws IOException {
   csaQ root;
   session.qpgr(root = new csaQ());
   qpgr(root, out);
  }

  @Override
  public final void qpgr(csaQ root, File outFile) throws IOException {
   try (OutputStream out = new BufferedOutputStream(new FileOutputStream(outFile))) {
    qpgr(root, out);
   }
  }

}
