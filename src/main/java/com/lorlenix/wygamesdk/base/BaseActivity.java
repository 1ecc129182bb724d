package com.lorlenix.wygamesdk.base;

import android.app.Activity;

/**
 * Base of the SDK's own activities. Their lifecycle calls go through WyGame like a game's do,
 * which keeps them in WyActivityManager.
 */
public abstract class BaseActivity extends Activity {
}
