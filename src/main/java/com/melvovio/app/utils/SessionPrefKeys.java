package com.melvovio.app.utils;

/**
 * The Class SessionPrefKeys.
 */
public class SessionPrefKeys {
        
        /** The stay logged in. */
        public static String stayLoggedIn = "stayloggedin";
        
        /** The user registrant id. */
        public static String userRegistrantId = "userregistrantid";

        /** The permissions. */
        public static String permissions = "permissions";
        
        /** The external user id. */
        public static String externalUserId = "externaluserid";
}
