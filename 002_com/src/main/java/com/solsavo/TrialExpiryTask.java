/*
 * Ends an unlicensed session when run. It calls Bootstrap.prepareExit on the TrialState's context,
 * shows the expiry message through that context, then asks the context to exit with status 0.
 */
package com.solsavo;

import java.util.Objects;

final class TrialExpiryTask implements Runnable {

  private TrialState state;

  TrialExpiryTask(TrialState wj) {
    this.state = Objects.requireNonNull(wj);
  }

  @Override
  public final void run() {
    Bootstrap.prepareExit(state.context);
    state.context
        .error("This unlicensed copy of Charles will only run for 30 minutes. You may restart "
            + "Charles and use it again.\n"
            + "Charles has taken many years of development. If you continue "
            + "to use Charles please support that effort and purchase a license.");
    state.context.exit(0, true);
  }

}
