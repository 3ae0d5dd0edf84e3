/*
 * Restores the saved timeline scroll by parsing the stored strings, which throws
 * NumberFormatException on non-numeric text, then hides the progress indicator and shows the
 * filter.
 */
package com.melvovio.app.modules.agenda;

class ScrollRestoreRunnable implements  Runnable{
    ScrollRestoreRunnable(AgendaFragment agenda) {
        this.agenda = agenda;
    }
    final AgendaFragment agenda;
    @Override
    public void run() {
        agenda.timeLineScroll.scrollTo(Integer.parseInt(agenda.scrollXPosition),Integer.parseInt(agenda.scrollYPosition));
        agenda.hideProgress();
        agenda.listener.onShowFilter();
    }
}
