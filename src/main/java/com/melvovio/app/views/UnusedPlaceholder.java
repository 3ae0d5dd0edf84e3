/*
 * Package-private class with no fields and only an empty constructor.
 */
package com.melvovio.app.views;

class UnusedPlaceholder {

	UnusedPlaceholder() {
	}
}
