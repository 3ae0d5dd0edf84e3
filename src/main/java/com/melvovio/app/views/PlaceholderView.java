/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.melvovio.app.views;

class PlaceholderView {
 
}
