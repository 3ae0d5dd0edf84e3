/*
 * Linkify match filter that accepts a candidate phone number only when it holds at least five
 * digits.
 */
package com.melvovio.app.views;

import android.text.util.Linkify;

final class PhoneNumberFilter implements Linkify.MatchFilter {
	@Override
	public final boolean acceptMatch(CharSequence s, int start, int end) {
		int digitCount = 0;
		for (int i = start; i < end; i++) {
			// The loop stops at the fifth digit, so "555-12" is accepted and "12-34", with four
			// digits, is rejected.
			if (Character.isDigit(s.charAt(i)) && ++digitCount >= 5) {
				return true;
			}
		}
		return false;
	}
}
