/*
 * Plays short sounds two ways: addSound loads a raw resource once into the pool under an index for
 * later playSound calls, while playsound creates, starts and releases its own MediaPlayer. Only
 * the application context is kept, so the object can outlive a screen.
 */
package sunmi.scandemo;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Short sounds: those added under an index are loaded once into a SoundPool; a raw resource given to
 * playsound is played once by its own MediaPlayer.
 */
public class Sound {

	private final Context context;
	private final SoundPool soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	private final SparseIntArray sounds = new SparseIntArray();

	public Sound(Context context) {
		this.context = context.getApplicationContext();
	}

	public void addSound(int index, int rawId) {
		// load returns the pool's sound id, stored under the caller's index; addSound must run
		// before playSound for that index.
		sounds.put(index, soundPool.load(context, rawId, 1));
	}

	public void playSound(int index, int loop, int priority) {
		// An index never added reads as id 0, SparseIntArray's default; volumes and rate are fixed
		// at 1.
		soundPool.play(sounds.get(index), 1, 1, priority, loop, 1);
	}

	public void playsound(int rawId) {
		MediaPlayer player = MediaPlayer.create(context, rawId);
		if (player == null)
			return;
		// Each player releases itself when it finishes, so overlapping calls each keep their own
		// player.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();
	}
}
