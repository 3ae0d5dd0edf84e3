/*
 * Inflates a layout holding a WebView and loads the "url" argument into it once the view exists; a
 * missing or blank url leaves the page empty.
 */
package com.melvovio.app.modules.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.deutschepostag36783.R;

/**
 * Shows the web page named by the "url" argument (e.g. an event's home screen url); links open
 * inside the page.
 */
public class WebFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_web, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		WebView webView = view.findViewById(R.id.webview);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app; JavaScript is also enabled for the pages.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		String url = getArguments() != null ? getArguments().getString("url") : null;
		if (!StringUtils.isBlank(url)) {
			webView.loadUrl(url);
		}
	}
}
