/*
 * Click handler that flips the showNews flag it shares with a NewsFragment, shows the new state as
 * the clicked view's selection and icon, then calls the fragment's getGridView.
 */
package com.melvovio.app.modules.social;

import android.view.View;
import android.widget.ImageView;

import com.melvovio.deutschepostag36783.R;

class FavoriteClickListener implements View.OnClickListener {

	final NewsFragment newsFragment;

	FavoriteClickListener(NewsFragment n) {
		newsFragment = n;
	}

	@Override
	public void onClick(View v) {
		newsFragment.showNews = !newsFragment.showNews;
		v.setSelected(newsFragment.showNews);

		if(newsFragment.showNews)
			((ImageView)v).setImageResource(R.drawable.feed_news_on);
		else
			((ImageView)v).setImageResource(R.drawable.feed_news);

		newsFragment.getGridView();
	}

}
