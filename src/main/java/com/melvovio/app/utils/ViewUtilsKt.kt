/*
 * Extensions that set a View's visibility and inflate layouts.
 */
package com.melvovio.app.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

fun View.setGone() {
    this.visibility = View.GONE
}

fun View.setInvisible() {
    this.visibility = View.INVISIBLE
}

fun View.setVisible() {
    this.visibility = View.VISIBLE
}

fun Context.inflateView(layout: Int, parent: ViewGroup?): View {
    // attachToRoot is false, so parent only supplies layout params and the caller adds the view.
    return LayoutInflater.from(this).inflate(layout, parent, false)
}
