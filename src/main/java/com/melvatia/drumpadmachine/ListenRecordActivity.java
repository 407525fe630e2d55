/*
 * Plays the file whose path comes in the extra "record_path", starting as soon as the screen is
 * built. Play starts over by releasing any current player and preparing a new one. Stop releases
 * the player, and leaving the screen stops playback.
 */
package com.melvatia.drumpadmachine;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.music.dashicrt.R;

import java.io.File;
import java.io.IOException;

/**
 * Plays the record at extra "record_path", with play and stop.
 */
public class ListenRecordActivity extends BaseActivity {
	private MediaPlayer player;
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		path = getIntent().getStringExtra("record_path");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView name = new TextView(this);
		// The path extra must be present, since new File(null) throws NullPointerException.
		name.setText(new File(path).getName());
		root.addView(name);
		Button play = new Button(this);
		play.setText(R.string.word_play);
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				play();
			}
		});
		root.addView(play);
		Button stop = new Button(this);
		stop.setText(R.string.word_stop);
		stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stop();
			}
		});
		root.addView(stop);
		setContentView(root);
		play();
	}

	void play() {
		// Releasing first keeps at most one player alive, so pressing play during playback
		// restarts from the beginning.
		stop();
		player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.prepare();
			player.start();
		} catch (IOException e) {
			// When the file cannot be read, the player is released and nulled, so isPlaying
			// reports false.
			stop();
		}
	}

	void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Releasing the player in onStop keeps audio from playing on after the screen is left.
		stop();
	}
}
