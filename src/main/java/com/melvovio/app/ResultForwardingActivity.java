/*
 * Each result goes first to the superclass and then to resultHandler, if one is set.
 */
package com.melvovio.app;

import android.content.Intent;

import com.melvovio.app.utils.ActivityResults.ResultHandler;

/**
 * Passes activity results on to an optional {@link ResultHandler}.
 */
public abstract class ResultForwardingActivity extends BaseFragment {

    /**
     * Subclasses assign it; while it is null, results only reach the superclass.
     */
    protected ResultHandler resultHandler;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultHandler != null) {
            resultHandler.handleResult(requestCode, resultCode, data);
        }
    }
}
