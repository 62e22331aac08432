/*
 * Playback listener for the hacker tutorial screen: once a MediaPlayer is prepared, it turns
 * looping off so the clip plays through only once.
 */
package com.ixvozo.wifiassist.activities;

import android.media.MediaPlayer;

class HackerTutorialPreparedListener implements MediaPlayer.OnPreparedListener
{
	final HackerTutorialActivity activity;
	
	HackerTutorialPreparedListener(HackerTutorialActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onPrepared(MediaPlayer mediaplayer)
	{
		mediaplayer.setLooping(false);       
	}
}
