/*
 * Playback listener for the tracker tutorial screen: once a MediaPlayer is prepared, it turns
 * looping on so the clip repeats until it is stopped.
 */
package com.ixvozo.wifiassist.activities;

import android.media.MediaPlayer;

class TrackerTutorialPreparedListener implements MediaPlayer.OnPreparedListener
{
	final TrackerTutorialActivity activity;
	
	TrackerTutorialPreparedListener(TrackerTutorialActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onPrepared(MediaPlayer mediaplayer)
	{
		mediaplayer.setLooping(true);       
	}
}
