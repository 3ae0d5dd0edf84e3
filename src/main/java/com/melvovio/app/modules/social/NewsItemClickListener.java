/*
 * A click listener that opens the news detail screen for one item, passing the id captured at
 * construction as the "id" extra and the localized "news_title_detail" text as the title.
 */
package com.melvovio.app.modules.social;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Localization.ThemeColors;

class NewsItemClickListener implements View.OnClickListener {

    final NewsListFragment fragment;
    final String newsId;

    NewsItemClickListener(NewsListFragment fragment, String newsId) {
        this.fragment = fragment;
        this.newsId = newsId;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("id", newsId);
        Navigator.openActivity(fragment.getActivity(), intent, Navigator.newsDetailFragmentName, ThemeColors.getString("news_title_detail"));
    }
}
