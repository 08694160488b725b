/*
 * Records, plays and deletes one sound clip, then returns its file name and its length in seconds.
 * The "soundPath", "soundTime" and "soundLength" extras set the starting clip and the time limit.
 * recorder and player hold the state: each is non-null only while active, the start and stop
 * methods create and release them, and showSound redraws the buttons from that state and
 * soundPath. A Runnable that repeats each second counts recording time and stops the recorder at
 * the limit. Each file recorded here is deleted when a later recording or a delete replaces it,
 * but the clip passed in is never deleted.
 */
package com.melviro.maydiary.ui.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melviro.maydiary.R;
import com.melviro.maydiary.common.SystemHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records one sound of at most "soundLength" seconds into maydiary/audio; plays and deletes it.
 */
public class MomentSoundActivity extends BaseActivity {
	private File audioDir = new File(Environment.getExternalStorageDirectory(), "maydiary/audio");
	/**
	 * File name inside audioDir, or "" when there is no clip.
	 */
	private String soundPath;
	/**
	 * Clip length in seconds as text, or "" when there is no clip.
	 */
	private String soundTime;
	/**
	 * The clip passed in; dropNewSound never deletes this file.
	 */
	private String oldPath;
	/**
	 * File name of the recording in progress or just stopped.
	 */
	private String recordName;
	/**
	 * Recording limit in seconds and the progress bar maximum; 60 when the extra is absent.
	 */
	private int soundLength;
	private int seconds;
	private MediaRecorder recorder;
	private MediaPlayer player;
	private Handler handler = new Handler();
	private ImageView fileImage;
	private ImageView recodeIcon;
	private TextView fileText;
	private TextView timeText;
	private ProgressBar progressBar;
	private Button deleteButton;
	private Button recodeButton;

	/**
	 * Runs once a second while recording. With soundLength 60, the sixtieth run shows 60 and stops
	 * the recorder instead of scheduling itself again.
	 */
	private Runnable tick = new Runnable() {
		public void run() {
			seconds++;
			showTime();
			if (seconds >= soundLength) {
				stopRecord();
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.moment_sound);

		((TextView) findViewById(R.id.header_title_text)).setText(R.string.custom_sound_title);
		((ImageView) findViewById(R.id.header_bg_image)).setBackgroundResource(SystemHelper.getHeaderImage());
		Button backButton = (Button) findViewById(R.id.header_goback_button);
		backButton.setBackgroundResource(SystemHelper.getbackImage());
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Button rightButton = (Button) findViewById(R.id.header_confirm_button);
		rightButton.setBackgroundResource(SystemHelper.getRightImage(1));
		rightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Any recording is saved and playback released before the current clip is
				// returned, which is "" after a delete.
				stopRecord();
				stopPlay();
				Intent intent = new Intent();
				intent.putExtra("soundPath", soundPath);
				intent.putExtra("soundTime", soundTime);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		soundPath = getIntent().getStringExtra("soundPath");
		soundTime = getIntent().getStringExtra("soundTime");
		// Both extras must be present, or the screen starts with no clip.
		if (soundPath == null || soundTime == null) {
			soundPath = "";
			soundTime = "";
		}
		oldPath = soundPath;
		soundLength = getIntent().getIntExtra("soundLength", 60);

		fileImage = (ImageView) findViewById(R.id.add_sound_file_image);
		fileText = (TextView) findViewById(R.id.add_sound_file_text);
		deleteButton = (Button) findViewById(R.id.delete_sound_button);
		recodeIcon = (ImageView) findViewById(R.id.recode_icon_image);
		progressBar = (ProgressBar) findViewById(R.id.round_progressbar);
		progressBar.setMax(soundLength);
		timeText = (TextView) findViewById(R.id.sound_time_text);
		recodeButton = (Button) findViewById(R.id.recode_sound_button);

		fileImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A tap stops playback while playing. It starts playback only when a clip exists
				// and nothing is being recorded.
				if (player != null) {
					stopPlay();
				} else if (soundPath.length() > 0 && recorder == null) {
					startPlay();
				}
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopPlay();
				// Deletes the file only if it was recorded on this screen; the clip passed in
				// stays on disk.
				dropNewSound();
				soundPath = "";
				soundTime = "";
				showSound();
			}
		});
		recodeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (recorder != null) {
					stopRecord();
				} else {
					startRecord();
				}
			}
		});
		showTime();
		showSound();
	}

	private void showSound() {
		boolean hasSound = soundPath.length() > 0;
		if (!hasSound) {
			fileImage.setImageResource(R.drawable.add_sound_file_no);
			fileText.setText(R.string.moment_add_sound);
		} else {
			fileImage.setImageResource(player != null ? R.drawable.stop_play_button : R.drawable.start_play_button);
			fileText.setText(getString(R.string.moment_sound_count1) + soundTime + getString(R.string.moment_sound_count2));
		}
		deleteButton.setVisibility(hasSound ? View.VISIBLE : View.GONE);
		recodeIcon.setImageResource(recorder != null ? R.drawable.recode_icon_yes : R.drawable.recode_icon_no);
		recodeButton.setBackgroundResource(recorder != null ? R.drawable.stop_recode_button : R.drawable.start_recode_button);
	}

	/**
	 * Shows the seconds followed by a double quote mark and moves the progress bar to match.
	 */
	private void showTime() {
		timeText.setText(seconds + "\"");
		progressBar.setProgress(seconds);
	}

	/**
	 * Deletes the current clip only when it was recorded here. It must be called before soundPath
	 * is replaced or cleared.
	 */
	private void dropNewSound() {
		if (soundPath.length() > 0 && !soundPath.equals(oldPath)) {
			new File(audioDir, soundPath).delete();
		}
	}

	private void startRecord() {
		// Playback is stopped first so the player is not running while recording.
		stopPlay();
		audioDir.mkdirs();
		// The file name is the current time to the second with an .amr suffix.
		recordName = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".amr";
		recorder = new MediaRecorder();
		try {
			// MediaRecorder needs this order: source, format, encoder, output file, then prepare
			// and start. Any failure releases the recorder, shows a toast and leaves the timer
			// unstarted.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(new File(audioDir, recordName).getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			recorder.release();
			recorder = null;
			Toast.makeText(this, "录音失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// The counter restarts at zero, and the first tick comes one second later.
		seconds = 0;
		showTime();
		handler.postDelayed(tick, 1000);
		showSound();
	}

	private void stopRecord() {
		if (recorder == null) {
			return;
		}
		// The pending tick is removed first so it cannot call stopRecord again once the recorder
		// is gone.
		handler.removeCallbacks(tick);
		boolean saved = true;
		try {
			// If stop throws a RuntimeException, the partial file is deleted and the previous clip
			// is kept.
			recorder.stop();
		} catch (RuntimeException e) {
			saved = false;
			new File(audioDir, recordName).delete();
		}
		recorder.release();
		recorder = null;
		if (saved) {
			// On success, a clip recorded earlier on this screen is deleted and the new one takes
			// its place, with seconds as its length.
			dropNewSound();
			soundPath = recordName;
			soundTime = String.valueOf(seconds);
		}
		showSound();
	}

	private void startPlay() {
		player = new MediaPlayer();
		// If the file cannot be opened or prepared, stopPlay releases the player and redraws.
		// Otherwise showSound switches the button to the stop icon.
		try {
			player.setDataSource(new File(audioDir, soundPath).getAbsolutePath());
			player.prepare();
			player.start();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					stopPlay();
				}
			});
		} catch (Exception e) {
			stopPlay();
			return;
		}
		showSound();
	}

	private void stopPlay() {
		if (player != null) {
			player.release();
			player = null;
			// Redraws only when a player was released, so a call with nothing playing does
			// nothing.
			showSound();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Leaving the screen ends recording and playback. A finished recording becomes soundPath
		// but is returned only through the confirm button.
		stopRecord();
		stopPlay();
	}
}
