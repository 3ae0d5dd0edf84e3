/*
 * Declares an empty package-private class; it has no members of its own.
 */
package com.melvovio.app.modules.social;

class Placeholder {
}
