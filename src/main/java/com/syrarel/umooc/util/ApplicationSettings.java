/*
 * Holds the name of the shared preferences file used for user settings.
 */
package com.syrarel.umooc.util;

public class ApplicationSettings {
    public static final String SHARED_USER_PREFERNECE_NAME = "user_preference";
}
