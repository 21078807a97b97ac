/*
 * Runnable that opens the given file names through Main's base-class openFiles; Main schedules it
 * on the event dispatch thread.
 */
package com.solsavo.main;

import com.solsavo.CharlesContext;

import java.util.List;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
final class ContextWithListTask implements Runnable {

  private final Main main;

  private final CharlesContext context;

  private final List<String> fileNames;

  @Override
  public final void run() {
    main.openFilesWithBase(context, fileNames);
  }

}
