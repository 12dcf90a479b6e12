/*
 * Stand-in for the YouTube player's base activity, which can't be had here. Not the real SDK.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
