/*
 * Launcher screen whose two buttons open HostScanActivity or GuestScanActivity. It repeats the
 * notification and sound logic of HostScanActivity without a camera: status 1 from
 * getPedestalStaus() shows the ongoing notification, keys 289, 290 and 291 set or clear isCharge,
 * post the notification and queue the sound, or cancel everything, and handler plays the delayed
 * sound. showNotify runs in onCreate, so manager and builder exist before any later callback uses
 * them.
 */
package sunmi.scandemo;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RemoteViews;

public class MainActivity extends Activity {

	private boolean isPlaying = false;
	private boolean isCharge = false;
	/**
	 * Set by either button so that the onStop caused by opening the next screen keeps the
	 * notification; onStop clears it.
	 */
	private boolean nextactivity = false;
	private int ID = 0x1234;
	private RemoteViews remoteViews;
	private Notification notification;
	private NotificationManager manager = null;
	private Notification.Builder builder;
	/**
	 * These statics are separate from HostScanActivity's, so each activity class holds its own
	 * Sound and ScanCode.
	 */
	private static Sound sound = null;
	private static ScanCode scanCode = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mainactivity);
		if (sound == null) {
			sound = new Sound(MainActivity.this);
			sound.addSound(0, R.raw.beep);
		}
		if (scanCode == null) {
			scanCode = new ScanCode();
		}
		showNotify();
	}

	public void hostScan(View view) {
		nextactivity = true;
		Intent mIntent = new Intent(MainActivity.this, HostScanActivity.class);
		startActivity(mIntent);
	}

	public void guestScan(View view) {
		nextactivity = true;
		Intent mIntent = new Intent(MainActivity.this, GuestScanActivity.class);
		startActivity(mIntent);
	}

	@Override
	protected void onResume() {
		// Status 1 posts the notification; any other value cancels it and clears both flags so
		// that a later 290 key can play the sound again.
		if (scanCode.getPedestalStaus() == 1)
			manager.notify(ID, builder.build());
		else {
			isCharge = false;
			isPlaying = false;
			manager.cancel(ID);
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		if (scanCode.getPedestalStaus() == 1)
			manager.notify(ID, builder.build());
		else {
			isCharge = false;
			isPlaying = false;
			manager.cancel(ID);
		}
		super.onStart();
	}

	@Override
	protected void onRestart() {
		if (scanCode.getPedestalStaus() == 1)
			manager.notify(ID, builder.build());
		else {
			isCharge = false;
			isPlaying = false;
			manager.cancel(ID);
		}
		super.onRestart();
	}

	@Override
	protected void onStop() {
		// A stop caused by anything other than the buttons cancels the notification and resets the
		// flags.
		if (!nextactivity) {
			isCharge = false;
			isPlaying = false;
			manager.cancel(ID);
		}
		nextactivity = false;
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
			// With isCharge set, the sound queued by key 290 is skipped.
			case 289:
				isCharge = true;
				return true;
			case 290:
				manager.notify(ID, builder.build());
				handler.sendMessageDelayed(handler.obtainMessage(-1), 500);
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == 291) {
			isCharge = false;
			isPlaying = false;
			manager.cancel(ID);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Cancels the shared notification entry on destroy and drops any pending sound message.
		if (manager != null) {
			manager.cancel(ID);
		}
		handler.removeMessages(0);
		handler.removeMessages(1);
		handler.removeMessages(-1);
		super.onDestroy();
	}

	/**
	 * Handler for loop sound
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -1 && !isCharge) { //if the machine is not charging
				if (isPlaying)
					return;
				sound.playsound(R.raw.talitha);
				isPlaying = true;
			}
		}
	};

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void showNotify() {
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		builder = new Notification.Builder(MainActivity.this);
		builder.setSmallIcon(R.drawable.chair);
		builder.setShowWhen(false);
		builder.setAutoCancel(false);
		builder.setOngoing(true);
		remoteViews = new RemoteViews(getPackageName(), R.layout.notify);
		remoteViews.setTextViewText(R.id.notify_tv, "已与底座连接");
		remoteViews.setImageViewResource(R.id.notify_iv, R.drawable.chair);
		builder.setContent(remoteViews);
		notification = builder.build();
		notification.flags = Notification.FLAG_NO_CLEAR;
		notification.contentView = remoteViews;
	}
}
