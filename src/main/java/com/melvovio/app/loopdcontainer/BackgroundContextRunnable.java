/*
 * Runnable that passes the application context of its owning timer task's login activity to
 * BackgroundTasks.run when it is executed.
 */
package com.melvovio.app.loopdcontainer;

class BackgroundContextRunnable implements Runnable
{
    final LoginTimerTask owner;

    BackgroundContextRunnable(LoginTimerTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        com.melvovio.app.modules.background.BackgroundTasks.run(owner.loginActivity.getApplicationContext());
    }
}
