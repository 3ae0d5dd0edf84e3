/*
 * An empty package-private class; it has no members, and nothing here uses it.
 */
package com.melvovio.app.utils;

class PackageMarker {}
