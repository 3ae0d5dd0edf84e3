/*
 * Leaves the wizard for the access code screen on tap: LoopdAccessCodeActivity is started and the
 * wizard is finished, so pressing Back on the access code screen doesn't return to the wizard.
 */
package com.melvovio.app.loopdcontainer;

import android.content.Intent;
import android.view.View;

class WizardAccessCodeClickListener implements View.OnClickListener {

    final LoopdWizardActivity.ViewpagerAdapater adapter;

    WizardAccessCodeClickListener(LoopdWizardActivity.ViewpagerAdapater adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.wizardActivity.getApplicationContext(), LoopdAccessCodeActivity.class);
        adapter.wizardActivity.startActivity(intent);
        adapter.wizardActivity.finish();
    }
}
