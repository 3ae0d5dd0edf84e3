/*
 * Base for RecyclerView screens. The recycler is looked up by R.id.recyclerView on each call.
 * Subclasses supply a NoContentView, which showNoContent and hideNoContent switch between visible
 * and gone.
 */
package com.melvovio.app;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.views.NoContentView;
import com.melvovio.deutschepostag36783.R;

public abstract class RecyclerNoContentActivity extends BaseFragment {

    /**
     * Null before the view is created, since there is no root view then.
     */
    public RecyclerView getRecyclerView() {
        if (getRootView() == null) {
            return null;
        }
        return (RecyclerView) getRootView().findViewById(R.id.recyclerView);
    }

    /**
     * GONE also removes the view from layout; nothing happens if the subclass returns null.
     */
    protected void hideNoContent() {
        View noContentView = getNoContentView();
        if (noContentView != null) {
            noContentView.setVisibility(View.GONE);
        }
    }

    /**
     * May return null; the show and hide helpers allow for that.
     */
    public abstract NoContentView getNoContentView();

    protected void showNoContent() {
        View noContentView = getNoContentView();
        if (noContentView != null) {
            noContentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
