/*
 * Runs a live barcode scanner on the camera preview and shows each decoded result. It can also
 * decode an image picked from the gallery. Camera frames reach previewCallback, which starts an
 * AsyncDecode only after the previous one has finished; that task scans with the shared ScanCode,
 * beeps on success and writes the text into tvInfo. Each time the camera is reopened,
 * getPedestalStaus() sets the focus mode: 0 means autofocus, anything else means fixed focus at
 * curtPos, which the seek bar and volume keys move. Key codes 289, 290 and 291 and the lifecycle
 * callbacks drive an ongoing notification and a delayed sound through handler, using manager and
 * builder, which showNotify creates in onCreate.
 */
package sunmi.scandemo;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sunmi.scan.Image;
import com.sunmi.scan.Symbol;
import com.sunmi.scan.SymbolSet;

import java.io.IOException;
import java.io.InputStream;

public class HostScanActivity extends Activity implements SurfaceHolder.Callback {

	/**
	 * Set once the looped sound has started, so handler plays it only once until a reset clears
	 * it.
	 */
	private boolean isPlaying = false;
	private boolean isCharge = false;
	/**
	 * Set by the back key so that the next onStop leaves the notification in place; onStop clears
	 * it again.
	 */
	private boolean keycodeback = false;
	private int ID = 0x1234;
	/**
	 * Fixed focus position, kept between 100 and 300 in steps of 20; the starting value 240
	 * matches seek bar progress (240 - 100) / 20 = 7.
	 */
	private int curtPos = 240;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private AsyncDecode asyncDecode = null;
	/**
	 * Static, so every instance of this activity in the process shares one Sound and one ScanCode,
	 * created by the first onCreate only.
	 */
	private static Sound sound = null;
	private static ScanCode scanCode = null;
	private TextView tvInfo;
	private View contentView;
	private final int RESULT_LOAD_IMAGE = 0x2C;
	private View view;
	private ImageView imageView;
	private TextView tvPhoto;
	private CheckBox checkBoxLight;
	private CheckBox checkBoxSetting;
	private PopupWindow popupWindow;
	private View focalView;
	private SeekBar skfocalDistance;
	private TextView tvFocalDistance;
	private SeekBar skLight;
	private TextView tvLight;
	private RemoteViews remoteViews;
	private NotificationManager manager = null;
	private Notification.Builder builder;
	private Notification notification;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hostscanactivity);

		// A fresh AsyncDecode reports isStoped() as true, so the first preview frame can start
		// decoding.
		if (asyncDecode == null) {
			asyncDecode = new AsyncDecode();
		}
		if (sound == null) {
			sound = new Sound(HostScanActivity.this);
			sound.addSound(0, R.raw.beep);
		}
		if (scanCode == null) {
			scanCode = new ScanCode();
		}
		mSurfaceView = (SurfaceView) findViewById(R.id.preview);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceView.setFocusable(true);
		mSurfaceHolder.addCallback(this);

		//identification result
		contentView = findViewById(R.id.content_view);
		tvInfo = (TextView) findViewById(R.id.info_1);

		// setting
		view = LayoutInflater.from(HostScanActivity.this).inflate(R.layout.flashlightintensity, null);
		tvFocalDistance = (TextView) view.findViewById(R.id.tv_focal);
		tvLight = (TextView) view.findViewById(R.id.tv_light);
		focalView = view.findViewById(R.id.focal_view);

		// File selection and picture playing
		imageView = (ImageView) findViewById(R.id.pic);
		// Repeats without end for as long as the activity shows.
		Animation animation = AnimationUtils.loadAnimation(HostScanActivity.this, R.anim.test);
		animation.setRepeatCount(Animation.INFINITE);
		imageView.startAnimation(animation);

		// File selection and picture playing
		tvPhoto = (TextView) findViewById(R.id.tv_pic);
		tvPhoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The picked image comes back through onActivityResult under RESULT_LOAD_IMAGE.
				Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, RESULT_LOAD_IMAGE);
			}
		});

		//click to setting led light
		checkBoxLight = (CheckBox) findViewById(R.id.cb_light);
		checkBoxLight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scanCode.flash(); //Control of flash
			}
		});

		// click to setting pop view
		checkBoxSetting = (CheckBox) findViewById(R.id.cb_setting);
		checkBoxSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					showPopView();
				} else {
					dissmisPopview();
				}
			}
		});

		//set popwindow to camera brightness and focus distances
		popupWindow = new PopupWindow(view, getWindow().getWindowManager().getDefaultDisplay().getWidth(), 310);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Keeps the checkbox in step when the popup is closed elsewhere, such as by the
				// 290 or 291 key handlers; the resulting onCheckedChanged(false) calls
				// dissmisPopview again.
				checkBoxSetting.setChecked(false);
			}
		});

		//Adjust the camera focus distances
		skfocalDistance = (SeekBar) view.findViewById(R.id.sk_focal);
		skfocalDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Shows the focus position the bar maps to; for example, progress 5 shows 5 * 20 +
				// 100 = 200.
				tvFocalDistance.setText(progress * 20 + 100 + "");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Reopens the camera and applies the focus mode with the position held before this
				// drag; only then is the new position read from the bar and sent.
				scanCode.close(); //close camera
				scanCode.open(previewCallback, mSurfaceHolder);//open camera
				if (scanCode.getPedestalStaus() == 0) {
					scanCode.setAutoFocus(); //auto focus
				} else {
					scanCode.setFixedFocus(curtPos); //fixed focus distances
				}
				curtPos = 100 + 20 * seekBar.getProgress();
				scanCode.setFixedFocusPos(curtPos); // set fixed focus distance
			}
		});

		// Adjust the light value of the camera
		skLight = (SeekBar) view.findViewById(R.id.sk_light);
		skLight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Shifted by one so that the lowest bar position gives brightness 1 rather than 0.
				tvLight.setText(progress + 1 + "");
				ScanCode.setFlashBright((progress + 1) + ""); //set camera brightness
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		showNotify(); //show notification

	}

	/**
	 * onResume
	 */
	@Override
	protected void onResume() {
		// The camera is reopened on every resume because surfaceDestroyed closes it. Status 0
		// selects autofocus, cancels the notification and clears the sound flags; any other status
		// selects fixed focus and posts the notification.
		scanCode.close(); // close camera
		scanCode.open(previewCallback, mSurfaceHolder);//open camera
		if (scanCode.getPedestalStaus() == 0) {
			scanCode.setAutoFocus(); // auto focus
			isCharge = false;
			isPlaying = false;
			manager.cancel(ID);
		} else {
			scanCode.setFixedFocus(curtPos); // fixed focus distances
			manager.notify(ID, builder.build());
		}
		scanCode.flash(); //Control of light
		tvInfo.setText(""); // initalize value of result
		super.onResume();
	}

	/**
	 * onStart
	 */
	@Override
	protected void onStart() {
		// Status 1 posts the notification; any other value cancels it and clears both flags so
		// that a later 290 key can play the sound again.
		if (scanCode.getPedestalStaus() == 1) {
			manager.notify(ID, builder.build());
		} else {
			isCharge = false;
			isPlaying = false;
			manager.cancel(ID);
		}
		super.onStart();
	}

	/**
	 * onReStart
	 */
	@Override
	protected void onRestart() {
		if (scanCode.getPedestalStaus() == 1) {
			manager.notify(ID, builder.build());
		} else {
			isCharge = false;
			isPlaying = false;
			manager.cancel(ID);
		}
		super.onRestart();
	}

	/**
	 * onStop
	 */
	@Override
	protected void onStop() {
		// Leaving through the back key keeps the notification. Any other stop cancels it and
		// resets the flags.
		if (!keycodeback) {
			isCharge = false;
			isPlaying = false;
			manager.cancel(ID);
		}
		keycodeback = false;
		super.onStop();
	}

	/**
	 * key callback
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				keycodeback = true;
				break;
			case KeyEvent.KEYCODE_VOLUME_UP://+ around to get the next focus distance
				// With status 0 the volume keys keep their default behaviour. Otherwise they step
				// the focus position and are consumed. For example, 240 becomes 260 and sets
				// progress 8, while 300 becomes 320, which is over the limit, so curtPos snaps
				// back to 300 and nothing is sent.
				if (scanCode.getPedestalStaus() == 0)
					return super.onKeyDown(keyCode, event);
				curtPos += 20;
				if (curtPos <= 300) {
					scanCode.setFixedFocusPos(curtPos);
					skfocalDistance.setProgress((curtPos - 100) / 20);
				} else
					curtPos = 300;
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN: //- around to get the next focus distance
				if (scanCode.getPedestalStaus() == 0)
					return super.onKeyDown(keyCode, event);
				curtPos -= 20;
				if (curtPos >= 100) {
					scanCode.setFixedFocusPos(curtPos);
					skfocalDistance.setProgress((curtPos - 100) / 20);
				} else
					curtPos = 100;
				return true;
			// With isCharge set, the pending sound message does nothing.
			case 289: //if the machine is charging
				isCharge = true;
				return true;
			case 290: //notify, play sound and reopen camera
				// Posts the notification and queues the sound 500 ms later. It then rebuilds the
				// camera with the focus mode for the current status and closes the popup, whose
				// focal bar depends on that status.
				manager.notify(ID, builder.build());
				handler.sendMessageDelayed(handler.obtainMessage(-1), 500);
				scanCode.close();
				scanCode.open(previewCallback, mSurfaceHolder);
				if (scanCode.getPedestalStaus() == 0) {
					scanCode.setAutoFocus();
				} else {
					scanCode.setFixedFocus(curtPos);
				}
				if (popupWindow.isShowing())
					popupWindow.dismiss();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * key callback
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Undoes the 290 key: it cancels the notification, clears both flags and reopens the
		// camera in the matching focus mode.
		if (keyCode == 291) {
			isCharge = false;
			isPlaying = false;
			manager.cancel(ID);
			scanCode.close();
			scanCode.open(previewCallback, mSurfaceHolder);
			if (scanCode.getPedestalStaus() == 0) {
				scanCode.setAutoFocus();
			} else {
				scanCode.setFixedFocus(curtPos);
			}
			if (popupWindow.isShowing())
				popupWindow.dismiss();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}


	@Override
	protected void onDestroy() {
		// Only message -1 is ever sent here; removing pending messages stops the delayed sound
		// from playing after destroy.
		handler.removeMessages(0);
		handler.removeMessages(1);
		handler.removeMessages(-1);
		super.onDestroy();
	}

	/**
	 * Call this function after selecting the picture
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picked image is decoded only while no decode is running. If the stream cannot be
		// opened, the method returns without decoding.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data && asyncDecode.isStoped()) {
			Uri selectedImage = data.getData();
			ContentResolver cr = getContentResolver();
			Bitmap bitmap = null;
			try (InputStream in = cr.openInputStream(selectedImage)) {
				bitmap = BitmapFactory.decodeStream(in); //get bitmap
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			Image source = BitmapTransformUtils.getImageByBitmap(bitmap); //transform bitmap to Image
			asyncDecode = new AsyncDecode();
			// Uses the thread pool, whereas previewCallback uses the default execute().
			asyncDecode.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, source); //Decoding Image
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		scanCode.setPreviewDisplay(mSurfaceHolder); //used for display the picture which is captured by the camera
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
							   int height) {
		if (scanCode.getPedestalStaus() == 0)
			scanCode.autoFocus(); //autofocus
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		scanCode.close(); //CLOSE Camera
	}

	Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// Frames that arrive while a decode is running are dropped. Each decode needs a new
			// AsyncDecode because an AsyncTask can execute only once.
			if (asyncDecode.isStoped()) {
				asyncDecode = new AsyncDecode();
				asyncDecode.execute(scanCode.setData(camera, data)); //get data which is captured by camera
			}
		}
	};

	/**
	 * @Method Asynchronous scanning
	 */
	private class AsyncDecode extends AsyncTask<Image, Void, String> {
		/**
		 * Starts true so that isStoped() admits the first task. ret records a successful scan, and
		 * sb belongs to one task, so each new instance starts with empty text.
		 */
		private boolean stoped = true;
		private boolean ret = false;
		private StringBuilder sb = new StringBuilder();

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background work, so previewCallback cannot start a
			// second task in the meantime.
			stoped = false; //a task waiting to run counts as running
		}

		@Override
		protected String doInBackground(Image... params) {
			try {
				ret = false;
				Image data = params[0];
				long startTimeMillis = System.currentTimeMillis();//calculate time
				// scanImage returns the number of symbols found, which are then read through
				// getResults. Only the scan itself is timed; a start at 1000 ms and an end at 1035
				// ms gives 35 ms.
				int nsyms = scanCode.scanImage(data);//scan code
				long endTimeMillis = System.currentTimeMillis();
				long cost_time = endTimeMillis - startTimeMillis;
				if (nsyms > 0) { // check whether scanning is successful
					sound.playSound(0, 0, 2);// set player and play music
					sb.append("耗时: " + String.valueOf(cost_time) + " ms \n"); //record running time
					SymbolSet syms = scanCode.getResults();// get result
					for (Symbol sym : syms) {
						sb.append("码制: " + sym.getSymbolName() + "\n");//get code type
						sb.append("内容: " + sym.getResult());//get data
					}
					ret = true; //set result is ok
				}
			} catch (Exception e) {
				// An exception leaves ret false and returns whatever text was already appended.
				e.printStackTrace();
			}
			return sb.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only a successful scan updates the result panel, while empty or failed text leaves
			// the previous result showing. Every path sets stoped back to true so that frames
			// resume decoding.
			if (result != null && !result.equals("")) {
				if (!ret) {
					stoped = true; //a new decoding can start
					return;
				}
				contentView.setVisibility(View.VISIBLE);
				tvInfo.setText(result);
				ret = false;
				stoped = true; //a new decoding can start
				return;
			}
			stoped = true; //a new decoding can start
		}

		public boolean isStoped() {
			return stoped;
		}

	}

	/**
	 * @Method show pop view
	 */
	private void showPopView() {
		checkBoxSetting.setChecked(true);
		// The focal seek bar is shown only when the status is not 0, the case where fixed focus is
		// used; the popup is placed with a different offset in each case.
		if (scanCode.getPedestalStaus() == 0) {
			focalView.setVisibility(View.GONE); //hide focus seekbar
			popupWindow.update();
			popupWindow.showAsDropDown(checkBoxSetting, 0, -30);
		} else {
			focalView.setVisibility(View.VISIBLE); //show focus seekbar
			popupWindow.update();
			popupWindow.showAsDropDown(checkBoxSetting, 0, 10);
		}
	}

	/**
	 * dissmiss pop view
	 */
	private void dissmisPopview() {
		popupWindow.dismiss();
	}

	/**
	 * handler for loop sound
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Plays the looped sound once per message -1, skipping it while isCharge is set or the
			// sound is already playing.
			if (msg.what == -1 && !isCharge) {
				if (isPlaying)
					return;
				sound.playsound(R.raw.talitha);
				isPlaying = true;
			}
		}
	};

	/**
	 * @Method show notification
	 */

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void showNotify() {
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The builder is kept so that every notify call rebuilds this ongoing notification. ID
		// 0x1234 is also used by MainActivity, so both activities post and cancel the same entry.
		builder = new Notification.Builder(HostScanActivity.this);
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
