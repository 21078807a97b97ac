/*
 * Gives each new pool thread the idle name, which the pooled wrappers restore after every task.
 */
package com.xk72.common.util;

import java.util.concurrent.ThreadFactory;

final class BackgroundThreadFactory implements ThreadFactory
{
  private static final String THREAD_INIT_NAME = "Background Task Thread - Idle";

  @Override
  public final Thread newThread(Runnable r)
  {
    return new Thread(r, THREAD_INIT_NAME);
  }
}
