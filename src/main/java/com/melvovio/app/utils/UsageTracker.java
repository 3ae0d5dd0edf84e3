package com.melvovio.app.utils;

/**
 * The screen recorder is Navigator2; some fragments call it under this name.
 */
public class UsageTracker extends Navigator2 {
}
