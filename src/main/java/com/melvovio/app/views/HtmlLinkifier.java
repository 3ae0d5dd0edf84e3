/*
 * Turns message text into clickable links for TextViews by finding web URLs, email addresses and,
 * on request, map addresses, then attaching URLSpans. Found links are first collected as LinkMatch
 * records and pruned of overlaps; only then are they applied as spans, replacing any URLSpans the
 * text already had. linkifyView and buildLinkedText also pass text through Html.fromHtml, so
 * existing anchor tags survive as DefensiveURLSpan spans next to the detected ones. linkifyView
 * always asks buildLinkedText for mask 3, which is Linkify.WEB_URLS plus Linkify.EMAIL_ADDRESSES.
 */
package com.melvovio.app.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.webkit.WebView;
import android.widget.TextView;

import com.melvovio.app.TCApplication;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlLinkifier {

	public static final Linkify.MatchFilter WEB_URL_FILTER = new AtSignLinkFilter();
	
	public static final Linkify.MatchFilter EMAIL_FILTER = new PhoneNumberFilter();
	
	public static final Linkify.TransformFilter URL_TRANSFORM_FILTER = new PhoneNumberTransformFilter();

	/**
	 * Returns true only when at least one link was applied. Any non-zero mask first removes every
	 * existing URLSpan, walking backwards, so a call that finds nothing still leaves the text
	 * without its old links; other span types are kept.
	 */
	private static boolean addLinks(Spannable text, int mask, Context myContext) {
		if (mask == 0) {
			return false;
		}

		URLSpan[] old = (URLSpan[])
				text.getSpans(0, text.length(), URLSpan.class);

		for (int i = old.length - 1; i >= 0; i--) {
			text.removeSpan(old[i]);
		}

		ArrayList<LinkMatch> linkMatches = new ArrayList<LinkMatch>();

		if ((mask & Linkify.WEB_URLS) != 0) {
			gatherMatches(linkMatches, text, Patterns.WEB_URL, new String[]{"http://", "https://", "rtsp://"}, WEB_URL_FILTER, null);
		}
		if ((mask & Linkify.EMAIL_ADDRESSES) != 0) {
			gatherMatches(linkMatches, text, Patterns.EMAIL_ADDRESS, new String[]{"mailto:"}, null, null);
		}
		if ((mask & Linkify.MAP_ADDRESSES) != 0) {
			gatherAddresses(linkMatches, text);
		}

		// Pruning works on the LinkMatch list, so no span is ever set for a match that is dropped
		// later.
		removeOverlaps(linkMatches);

		if (linkMatches.size() == 0) {
			return false;
		}

		for (LinkMatch match:linkMatches) {
			applySpan(match.url, match.start, match.end, text);
		}

		return true;
	}

	/**
	 * Sets a LinkMovementMethod on the view when its links are clickable and none is set yet.
	 * 
	 * @param textView
	 */
	public static final void enableLinkMovement(TextView textView) {
		MovementMethod method = textView.getMovementMethod();
		if ((method == null || !(method instanceof LinkMovementMethod))) {
			if (textView.getLinksClickable()) {
				textView.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
	}

	// Sorts the matches and drops one of every two overlapping links
	private static final void removeOverlaps(ArrayList<LinkMatch> linkMatches) {
		Collections.sort(linkMatches, new SortKeyComparator());
		int remaining = linkMatches.size();
		int i = 0;
		// Compares each match with its right neighbour; after a removal the index stays put, so
		// the new neighbour is checked too. Example: a=[0,10) and b=[5,20) overlap, b reaches past
		// a and is longer (15 against 10), so a is removed. When both have the same length and b
		// ends past a, neither is removed and the loop moves on.
		while (i < remaining - 1) {
			LinkMatch a = linkMatches.get(i);
			LinkMatch b = linkMatches.get(i + 1);
			int remove = -1;

			if (a.start <= b.start && a.end > b.start) {
				if (b.end <= a.end) {
					remove = i + 1;
				} else if ((a.end - a.start) > (b.end - b.start)) {
					remove = i + 1;
				} else if ((a.end - a.start) < (b.end - b.start)) {
					remove = i;
				}

				if (remove != -1) {
					linkMatches.remove(remove);
					remaining--;
					continue;
				}
			}

			i++;
		}
	}

	/**
	 * Linkifies the text currently shown in the given view and applies it back to the view.
	 * 
	 * @param textView
	 */
	public static final boolean linkifyView(TextView textView, int mask) {
		if (mask == 0) {
			return false;
		}

		// A null text becomes an empty string. Newlines become <br/> so that a later Html.fromHtml
		// keeps the line breaks, and the U+009D control character is removed. Writing this back
		// means the text read below is the rewritten string.
		String HTML_MSG = textView.getText()!=null?textView.getText().toString():"";
		HTML_MSG = HTML_MSG.replace("\n", "<br/>");
		HTML_MSG = HTML_MSG.replace("\u009d", "");
		textView.setText(HTML_MSG);

		Context context = textView.getContext();
		CharSequence text = textView.getText();
		
		//text with an <a href tag or escaped html needs a valid spanned, other text is linked directly
		if(textView.getText().toString().contains("a href=") || textView.getText().toString().contains("&lt;")){
			// Escaped markup: fromHtml decodes entities such as &lt; into literal tag text, which
			// buildLinkedText then parses as HTML a second time.
			if(textView.getText().toString().contains("&lt;")){
				Spanned spanned;
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
					spanned = Html.fromHtml(HTML_MSG, 0);
				else 
					spanned = Html.fromHtml(HTML_MSG);
				
				enableLinkMovement(textView);
				textView.setText(buildLinkedText(context, spanned.toString(), 3));
				textView.setLinkTextColor(Color.BLUE);
				
				return true;
			}else{
				// Reached for text with an anchor and no escapes; the result tells whether any
				// link was detected in it.
				if (text instanceof Spannable) {
					Spannable s = (Spannable) text;
	
					if (addLinks(s, mask, context)) {
						enableLinkMovement(textView);
						textView.setText(buildLinkedText(context, s.toString(), 3));
						textView.setLinkTextColor(Color.BLUE);
						return true;
					} else {
						return false;
					}
				}
			}
		}else{
			enableLinkMovement(textView);
			Spannable linked = buildLinkedText(context, textView.getText().toString(), 3);
			// If the parsed result is blank, as with markup that renders to nothing, the rewritten
			// text is kept instead.
			textView.setText(StringUtils.isBlank(linked.toString()) ? textView.getText() : linked, TextView.BufferType.SPANNABLE);
			textView.setLinkTextColor(Color.BLUE);
			return true;
		}

		// Reached only when the text has "a href=" but no "&lt;" and is not already Spannable.
		SpannableString spanned = SpannableString.valueOf(text);
		if (addLinks(spanned, mask, context)) {
			enableLinkMovement(textView);
			textView.setText((SpannableString) buildLinkedText(context, spanned.toString(), 3));
			textView.setLinkTextColor(Color.BLUE);
			return true;
		} else {
			// When no link is detected, the raw HTML is still parsed so that its anchor tags show
			// as links, yet false is returned.
			Spanned spanned2;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
				spanned2 = Html.fromHtml(HTML_MSG, 0);
			else 
				spanned2 = Html.fromHtml(HTML_MSG);
			
			enableLinkMovement(textView);
			textView.setText(spanned2);
			textView.setLinkTextColor(Color.BLUE);
			return false;
		}
	}

	/**
	 * Adds link spans to the given text, wrapping it in a SpannableString when it is not spannable.
	 * 
	 * @param context
	 * @param text
	 * @param mask
	 */
	public static final void linkify(Context context, CharSequence text, int mask) {
		if (mask == 0) {
			return;
		}

		if (text instanceof Spannable) {
			Spannable s = (Spannable) text;
			addLinks(s, mask, context);
		} else {
			Spannable s = SpannableString.valueOf(text);
			addLinks(s, mask, context);
		}
	}

	/**
	 * This method builds a linked spannable from the parameters passed.
	 * 
	 * @param context
	 * @param val
	 * @param mask
	 * @return the linked text, or null when val is null
	 */
	public static Spannable buildLinkedText(Context context, final String val, int mask) {
		if (val == null) {
			return null;
		}

		AppConfig.Dev.logTagged("VALID HTML", val);
		
		String formatted = val;
		// &quot; and &#34; are turned back into quotes only when an anchor is present, so that
		// href attributes written with them become readable to fromHtml.
		if(val.contains("a href")){
			if(val.contains("&quot;"))
				formatted = formatted.replaceAll("&quot;", "\"");
			
			if(val.contains("&#34;"))
				formatted = formatted.replaceAll("&#34;", "\"");
		}
		
		formatted = formatted.replace("\n", "<br>");
		
		Spanned html;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
			html = Html.fromHtml(formatted, 0);
		else 
			html = Html.fromHtml(formatted);
		
		// Anchor spans are captured from the parsed HTML before linkify runs, because addLinks
		// removes every URLSpan on holder. The loop below puts them back at the same offsets as
		// DefensiveURLSpan instances, on top of the detected links; holder is a copy of html, so
		// the offsets match.
		URLSpan[] spans = html.getSpans(0 , html.length() , URLSpan.class);
		SpannableString holder = new SpannableString(html);

		linkify(TCApplication.getAppContext(), holder, mask);

		for( URLSpan span : spans ) {
			int end = html.getSpanEnd(span);
			int start = html.getSpanStart(span);
			holder.setSpan(new DefensiveURLSpan(context, span.getURL()), start, end , 0);
		}
		return holder;
	}
	
	private static final void applySpan(String url, int start, int end, Spannable text) {
		text.setSpan(new URLSpan(url), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	private static final String applyTransform(String url, String[] willBePrepended, Matcher matched, Linkify.TransformFilter filter) {
		if (filter != null) {
			url = filter.transformUrl(matched, url);
		}

		boolean hasPrefix = false;

		for (int i = 0; i < willBePrepended.length; i++) {
			if (url.regionMatches(true, 0, willBePrepended[i], 0, willBePrepended[i].length())) {
				hasPrefix = true;

				// Fix capitalization if necessary
				if (!url.regionMatches(false, 0, willBePrepended[i], 0, willBePrepended[i].length())) {
					url = willBePrepended[i] + url.substring(willBePrepended[i].length());
				}

				break;
			}
		}

		if (!hasPrefix && willBePrepended.length > 0) {
			url = willBePrepended[0] + url;
		}

		return url;
	}

	/**
	 * Each regex hit that passes the optional match filter becomes a LinkMatch with the hit's
	 * [start, end) range and the transformed text of the whole hit as its URL.
	 */
	private static final void gatherMatches(ArrayList<LinkMatch> linkMatches, Spannable s, Pattern pattern, String[] scheme, Linkify.MatchFilter matchFilter, Linkify.TransformFilter transformFilter) {
		Matcher m = pattern.matcher(s);

		while (m.find()) {
			int start = m.start();
			int end = m.end();
			
			if (matchFilter == null || matchFilter.acceptMatch(s, start, end)) {
				LinkMatch linkMatch = new LinkMatch();
				linkMatch.url = applyTransform(m.group(0), scheme, m, transformFilter);
				linkMatch.start = start;
				linkMatch.end = end;
				linkMatches.add(linkMatch);
			}
		}
	}

	private static final void gatherAddresses(ArrayList<LinkMatch> linkMatches, Spannable s) {
		String string = s.toString();
		String address;
		// base holds the offset of the remaining string inside the original text, because each
		// search runs only on the part after the previous address.
		int base = 0;

		try {
			while ((address = WebView.findAddress(string)) != null) {
				int start = string.indexOf(address);

				if (start < 0) {
					break;
				}

				LinkMatch linkMatch = new LinkMatch();
				int end = start + address.length();

				// Example: an address of length 10 at index 5 gives [5,15) and base 15; a second
				// one of length 4 at index 3 of the remainder gives [18,22) and base 22.
				linkMatch.start = base + start;
				base += end;
				linkMatch.end = base;

				string = string.substring(end);

				StringBuilder sb = new StringBuilder();

				try {
					String encoding = URLEncoder.encode(address, "UTF-8");

					// The link opens a geo URI whose query is the URL-encoded address text.
					sb.append("geo:0,0?q=");
					sb.append(encoding);
				} catch (UnsupportedEncodingException e) {
					// An encoding failure skips this address; the string was already cut past it,
					// so the loop still advances.
					continue;
				}

				linkMatch.url = sb.toString();
				linkMatches.add(linkMatch);			
			}
		} catch (UnsupportedOperationException e) {
			// WebView.findAddress is unsupported here; stop gathering addresses.
			return;
		}
	}
}
