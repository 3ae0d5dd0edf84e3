/*
 * Linkify transform filter that reduces a matched phone number to its digits and plus signs, so
 * "+1 (555) 123" becomes "+1555123".
 */
package com.melvovio.app.views;

import android.text.util.Linkify;
import android.util.Patterns;

import java.util.regex.Matcher;

final class PhoneNumberTransformFilter implements Linkify.TransformFilter {
	@Override
	public final String transformUrl(Matcher match, String url) {
		return Patterns.digitsAndPlusOnly(match);
	}
}
