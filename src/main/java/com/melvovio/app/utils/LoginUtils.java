package com.melvovio.app.utils;

/**
 * The login preferences (FingerprintLogin) are PrefsUtils'; some callers reach them under this name.
 */
public class LoginUtils extends PrefsUtils {
}
