/*
 * Linkify match filter that rejects any match directly preceded by '@'; a match starting at offset
 * 0 is always accepted.
 */
package com.melvovio.app.views;

import android.text.util.Linkify;

final class AtSignLinkFilter implements Linkify.MatchFilter {
    @Override
    public final boolean acceptMatch(CharSequence s, int start, int end) {
        return start == 0 || s.charAt(start - 1) != '@';
    }
}
