/*
 * Stand-in for the YouTube player view, which can't be had here: it plays nothing, but shows
 * which video it loaded. Initialising succeeds with any key but an empty one. Not the real SDK.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class YouTubePlayerView extends TextView implements YouTubePlayer.Provider {

	public YouTubePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
		if (developerKey == null || developerKey.length() == 0) {
			listener.onInitializationFailure(this, YouTubeInitializationResult.INVALID_DEVELOPER_KEY);
			return;
		}
		listener.onInitializationSuccess(this, new YouTubePlayer() {
			@Override
			public void loadVideo(String videoId) {
				setText("Playing video " + videoId);
			}

			@Override
			public void setShowFullscreenButton(boolean show) {
			}
		}, false);
	}
}
