/*
 * Holds static state for capturing the audio item reported when playback pauses: while
 * capturePausedItem is set, AudioServiceReceiver stores the paused item and then clears the flag,
 * so only the first pause is kept.
 */
package com.mivorio.dev518376.app501463;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public abstract class InterstitialHelperBase {
	static boolean capturePausedItem;
	static AudioItem pausedItem;
	static AudioServiceReceiver audioServiceReceiver;
	static LocalBroadcastManager broadcastManager;

	public static class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (intent != null && "".equals(intent.getAction())) {
				final String state = intent.getStringExtra("");
				// Enum.valueOf throws for a null or unmatched name, so the extra must carry an
				// exact PlaybackState constant name.
				switch (AudioPlayback.PlaybackState.valueOf(state)) {
				default: {
					return;
				}
				case Paused: {
					if (InterstitialHelperBase.capturePausedItem) {
						InterstitialHelperBase.pausedItem = (AudioItem)intent.getParcelableExtra("");
						InterstitialHelperBase.capturePausedItem = false;
					}
				}
				}
			}
		}
	}
}
