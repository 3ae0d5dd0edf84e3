/*
 * Holds one found link: its URL and its [start, end) range in the text.
 */
package com.melvovio.app.views;

class LinkMatch {
	int end;
	int start;
	String url;
}
