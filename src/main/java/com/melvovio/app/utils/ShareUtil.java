package com.melvovio.app.utils;

/**
 * The share task (ShareTask) is CleanupHelper's; some callers reach it under this name.
 */
public class ShareUtil extends CleanupHelper {
}
