/*
 * Clears MainAct.exitPending when run, ending the pending-exit state.
 */
package com.zallezo.rokucast.acts;

class ResetFlagRunnable implements Runnable
{
    final MainAct activity;

    ResetFlagRunnable(MainAct act) { activity = act; }

    @Override
    public void run()
    {
        activity.exitPending = false;
    }
}
