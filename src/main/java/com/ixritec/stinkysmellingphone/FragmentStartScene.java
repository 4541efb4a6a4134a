/*
 * First scene: a stink button that advances the activity to the next scene, and a button that
 * opens a store search. Each button disables itself on click to block repeated taps. onSceneShow
 * re-enables both whenever the scene comes back into view, including on activity resume.
 */
package com.ixritec.stinkysmellingphone;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentStartScene extends SceneControllerActivity.FragmentScene<SceneControllerActivity> {
	
	public View mButMoreGames;
	public View mButStink;
	
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_start_scene, container, false);
		
		mButStink = v.findViewById(R.id.stink);
		mButStink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mButStink.setEnabled(false);
				mActivity.showNextScene();
			}
		});
		
		mButMoreGames = v.findViewById(R.id.more);
		mButMoreGames.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mButMoreGames.setEnabled(false);
				
				// The market: URI throws ActivityNotFoundException when no installed app handles
				// it, so the http form opens in a browser instead.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://search?q=pub: ExampleStudio")));
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/search?q=pub: ExampleStudio")));
				}
			}
		});
		
		
		return v;
	}
	
	
	@Override
	public void onSceneShow(boolean isResuming) {
		mButStink.setEnabled(true);
		mButMoreGames.setEnabled(true);
	}
	
}
