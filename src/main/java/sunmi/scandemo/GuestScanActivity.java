/*
 * Runs a payment screen where the amount is typed on a number keyboard, and a click on the bottom
 * bar starts a camera scan for that amount. When getPedestalStaus returns 0 the scan view replaces
 * the keyboard; otherwise the keyboard stays behind a wait dialog while the camera still runs.
 * Preview frames go one at a time through AsyncDecode. The first non-empty result prints a receipt
 * through the bound IWoyouService, shows a success dialog and sets tradesuccessstate. A polling
 * thread started in onCreate and the lifecycle and key callbacks post or cancel one ongoing
 * notification, coordinated by shared flags, so showNotify must run before any of them touch
 * manager or builder.
 */
package sunmi.scandemo;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.sunmi.scan.Image;
import com.sunmi.scan.Symbol;
import com.sunmi.scan.SymbolSet;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import sunmi.sunmiui.button.ButtonRoundCorner;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

public class GuestScanActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener, WinDialog.OnDestroyWinDialog {
    /**
     * Set once handler has played the alert sound, so later -1 messages do not replay it; cleared
     * wherever the notification is cancelled.
     */
    private boolean isPlaying = false;
    /**
     * Set by key 289 and checked in handler, so the delayed alert sound is skipped; cleared
     * together with the notification.
     */
    private boolean isCharge = false;
    /**
     * Set when Back is pressed from the keyboard view so the following onStop leaves the
     * notification up; onStop resets it after one use.
     */
    private boolean keycodeback  = false;
    /**
     * True from onStop until the next onStart, onRestart or onResume; the polling thread and
     * AsyncDecode do not post the notification while it is set.
     */
    private boolean stopstate = false;
    /**
     * Set when onPostExecute dismisses the wait dialog itself; the next onDestroyWinDialog then
     * keeps the amount and tradesuccessstate, and clears this flag.
     */
    private boolean waittradestate = false;
    /**
     * The polling thread loops while this is true and onDestroy clears it to end that thread;
     * volatile so the thread sees the UI thread's write.
     */
    private volatile boolean threadstopstate = true;
    /**
     * Set after a successful decode and cleared in onDestroyWinDialog; while true the polling
     * thread re-checks getPedestalStaus every 100 ms.
     */
    private volatile boolean tradesuccessstate = false;
    private TextView tvInfo;
    private TextView tvPhoto;
    private ImageView imageView;
    private RelativeLayout rl_bottom;
    private AmountInputView amountInputView;
    private RemoteViews remoteViews;
    private NotificationManager manager = null;
    private Notification.Builder builder;
    private Notification notification;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private IWoyouService woyouService = null;
    private AsyncDecode asyncDecode = null;
    /**
     * Static, so each onCreate replaces them for every instance; winDialog is null whenever no
     * dialog is shown.
     */
    private static Sound sound = null;
    private static ScanCode scanCode = null;
    private static WinDialog winDialog = null;
    private String amount;
    private View keyboardview;
    private View tradescanview;
    /**
     * Every notify and cancel call uses this id, so they all act on one notification that is
     * updated in place.
     */
    private int ID = 0x1234;
    private final int RESULT_LOAD_IMAGE = 0x2c;
    /**
     * Fragment tags for the two dialogs; tradewaitviewname is also passed to getDialogStatus in
     * doInBackground.
     */
    private final String successviewname = "successviewname";
    private final String tradewaitviewname = "tradewaitviewname";


    /**
     * woyouService is non-null only between onServiceConnected and onServiceDisconnected;
     * printtradeinfo returns early while it is null.
     */
    private ServiceConnection connService = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            woyouService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            woyouService = IWoyouService.Stub.asInterface(service);
        }
    };

    /**
     * Starts and binds only when not already bound. Binding completes asynchronously, so a decode
     * that finishes before onServiceConnected prints nothing.
     */
    private void initPrintService() {
        if (woyouService == null) {
            Intent intent = new Intent();
            intent.setPackage("");
            intent.setAction("");
            startService(intent);
            bindService(intent, connService, Context.BIND_AUTO_CREATE);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guestscanactivity);
        // A fresh task reports isStoped true, so the first preview frame is accepted for decoding.
        asyncDecode = new AsyncDecode();
        sound = new Sound(this);
        sound.addSound(0, R.raw.beep);
        scanCode = new ScanCode();
        keyboardview = findViewById(R.id.keyboardview);
        ButtonRoundCorner btnPay = (ButtonRoundCorner) findViewById(R.id.btn_pay);
        btnPay.setBackgroundColor(getResources().getColor(R.color.black));
        btnPay.setTitleText(getString(R.string.paymoney));
        btnPay.setTextSize(18);
        btnPay.setWidth(360);
        btnPay.setHeight(70);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        rl_bottom.setOnClickListener(this);
        amountInputView = (AmountInputView) findViewById(R.id.amountInputView);
        NumberKeyboard numberKeyboard = (NumberKeyboard) findViewById(R.id.keyboard);
        numberKeyboard.setKeyClickCallback(new NumberKeyboard.KeyClickCallback() {
            @Override
            public void onNumClick(int keyNum) {
                // keyNum + "" turns the digit into a string for addText.
                amountInputView.addText(keyNum + "");
            }

            @Override
            public void onDelClick() {
                amountInputView.delLast();
            }

            @Override
            public void onCleanClick() {
                amountInputView.clean();
            }
        });
        numberKeyboard.setBackgroundColor(getResources().getColor(R.color.keybackground));
        tradescanview = findViewById(R.id.tradescanview);
        tvPhoto = (TextView) findViewById(R.id.tv_pic);
        tvPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //创建一个Intent action,启动媒体应用
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The picked image comes back in onActivityResult under the same request code.
                startActivityForResult(i, RESULT_LOAD_IMAGE);
            }
        });
        mSurfaceView = (SurfaceView) findViewById(R.id.preview);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceView.setFocusable(true);
        // The holder is handed to scanCode in surfaceCreated; the camera itself is opened later in
        // tradePayClick or onActivityResult.
        mSurfaceHolder.addCallback(this);
        tvInfo = (TextView) findViewById(R.id.info_1);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.test);
        // INFINITE keeps the animation on imageView looping for as long as the view is shown.
        animation.setRepeatCount(Animation.INFINITE);
        imageView = (ImageView) findViewById(R.id.pic);
        imageView.startAnimation(animation);
        // Must run before the polling thread and the lifecycle methods, which dereference manager
        // and builder.
        showNotify();
        initPrintService();
        threadstopstate = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The outer loop wakes every 500 ms; after a successful trade the inner loop runs
                // every 100 ms until tradesuccessstate or threadstopstate is cleared. For example,
                // when getPedestalStaus is nonzero after a success, the notification is re-posted
                // about ten times a second.
                while(threadstopstate){
                    SystemClock.sleep(500);
                    while(tradesuccessstate && threadstopstate){
                        SystemClock.sleep(100);
                        if (scanCode.getPedestalStaus() == 0) {
                            isCharge = false;
                            isPlaying = false;
                            manager.cancel(ID);
                        } else {
                            // Not re-posted while the activity is stopped.
                            if(stopstate == false){
                                manager.notify(ID, builder.build());
                            }
                        }
                    }

                }

            }
        }).start();
    }

    /**
     * onResume, onStart and onRestart share this logic: a status of exactly 1 posts the
     * notification, any other value cancels it and clears both sound flags; stopstate is then
     * cleared so background posting resumes.
     */
    protected void onResume() {
        if (scanCode.getPedestalStaus() == 1) {
            manager.notify(ID, builder.build());
        } else {
            isCharge = false;
            isPlaying = false;
            manager.cancel(ID);
        }
        stopstate = false;
        super.onResume();
    }

    protected void onStart() {
        if (scanCode.getPedestalStaus() == 1) {
            manager.notify(ID, builder.build());
        } else {
            isCharge = false;
            isPlaying = false;
            manager.cancel(ID);
        }
        stopstate = false;
        super.onStart();
    }

    @Override
    protected void onRestart() {
        if (scanCode.getPedestalStaus() == 1) {
            manager.notify(ID, builder.build());
        } else {
            isCharge = false;
            isPlaying = false;
            manager.cancel(ID);
        }
        stopstate = false;
        super.onRestart();
    }

    /**
     * Cancels the notification unless Back was just pressed from the keyboard view, then resets
     * keycodeback and marks the activity stopped.
     */
    protected void onStop() {
        if (!keycodeback){
            isCharge = false;
            isPlaying = false;
            manager.cancel(ID);
        }
        keycodeback = false;
        stopstate = true;
        super.onStop();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back while scanning closes the camera, returns to the keyboard and consumes the
                // event. Otherwise the amount is cleared and the key falls through to super, which
                // by default finishes the activity.
                if (tradescanview.getVisibility() == View.VISIBLE) {
                    scanCode.close();
                    keyboardview.setVisibility(View.VISIBLE);
                    tradescanview.setVisibility(View.GONE);
                    return true;
                } else {
                    amountInputView.clean();
                    keycodeback = true;
                }
                break;
            // device-specific pedestal key codes
            case 289:
                isCharge = true;
                return true;
            case 290:
                // Posts the notification now and the alert 500 ms later through handler; if key
                // 289 arrives first, the alert is skipped.
                manager.notify(ID, builder.build());
                handler.sendMessageDelayed(Message.obtain(handler, -1), 500);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key 291 on release cancels the notification and clears both flags, so the next key 290
        // can play the alert again.
        if (keyCode == 291) {
            isCharge = false;
            isPlaying = false;
            manager.cancel(ID);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        scanCode.setPreviewDisplay(mSurfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Autofocus only in the state in which tradePayClick shows the scan view.
        if (scanCode.getPedestalStaus() == 0) {
            scanCode.autoFocus();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    /**
     * Only message -1 does anything; onDestroy also removes messages 0 and 1.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -1 && !isCharge) {
                if (isPlaying) {
                    return;
                }
                sound.playsound(R.raw.talitha);
                isPlaying = true;
            }
        }
    };

    /**
     * Frames that arrive while a decode runs are dropped; only when the current task reports
     * stopped is a new one started with the latest frame.
     */
    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, final Camera camera) {
            if (asyncDecode.isStoped()) {
                // An AsyncTask can run only once, so each accepted frame gets a new instance.
                asyncDecode = new AsyncDecode();
                Image source = scanCode.setData(camera, data);
                asyncDecode.execute(source);
            }
        }
    };

    private class AsyncDecode extends AsyncTask<Image, Void, String> {
        private boolean stoped = true;
        /**
         * Per task, and each frame gets a new task, so results from earlier frames do not carry
         * over.
         */
        private StringBuilder sb = new StringBuilder();

        @Override
        protected void onPreExecute() {
            stoped = false;
        }

        @Override
        protected String doInBackground(Image... image) {
            try {
                // Keeps the notification in step while the wait dialog is showing: status 0
                // cancels it, otherwise it is posted unless the activity is stopped.
                if (scanCode.getPedestalStaus() == 0) {
                    if (winDialog != null && winDialog.getDialogStatus(tradewaitviewname) == true) {
                        isCharge = false;
                        isPlaying = false;
                        manager.cancel(ID);
                    }
                } else {
                    if (winDialog != null && winDialog.getDialogStatus(tradewaitviewname) == true && stopstate == false) {
                        manager.notify(ID, builder.build());
                    }
                }
                Image data = image[0];
                // Measures only the scanImage call; the cost is added to the result text only when
                // a symbol is found.
                long startTimeMillis = System.currentTimeMillis();
                int nsyms = scanCode.scanImage(data);
                long endTimeMillis = System.currentTimeMillis();
                long cost_time = endTimeMillis - startTimeMillis;
                sb.append("");
                // Symbol text is added only when scanImage reports at least one symbol, with each
                // symbol's name and result on their own lines.
                if (nsyms > 0) {
                    sb.append("" + cost_time + "");
                    SymbolSet syms = scanCode.getResults();
                    for (Symbol sym : syms) {
                        sb.append("" + sym.getSymbolName() + "\n");
                        sb.append("" + sym.getResult() + "\n");
                    }
                }
            } catch (Exception e) {
                // Any exception is logged and whatever sb holds so far is still returned.
                e.printStackTrace();
            }
            return sb.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // No decode: marking the task stopped lets previewCallback start a decode on the next
            // frame.
            if (result == null || result.equals("")) {
                stoped = true;
            } else {
                tvInfo.setText(result);
                // Prints before the dialogs change; the receipt uses the amount captured in
                // tradePayClick.
                printtradeinfo();
                if (winDialog != null) {
                    winDialog.Destroy();
                    winDialog = null;
                    // Set after Destroy returns, so it governs the next onDestroyWinDialog call,
                    // which then keeps the amount and the success state.
                    waittradestate = true;
                }
                scanCode.close();
                keyboardview.setVisibility(View.VISIBLE);
                tradescanview.setVisibility(View.GONE);
                // Hands notification handling to the polling thread's inner loop until
                // onDestroyWinDialog clears it.
                tradesuccessstate = true;
                winDialog = WinDialog.newWinDialog(true, R.layout.tradesuccess);
                winDialog.show(GuestScanActivity.this.getFragmentManager(), successviewname);
                sound.playsound(R.raw.tradeseccuss);
                // Set after the camera is closed, so no new decode starts until the camera is
                // reopened.
                stoped = true;
            }
        }

        public boolean isStoped() {
            return stoped;
        }
    }

    /**
     * Clears the static dialog reference and closes the camera. Unless waittradestate was set, it
     * also clears the amount and tradesuccessstate, which stops the inner polling loop; the flag
     * is reset so only one call is affected.
     */
    @Override
    public void onDestroyWinDialog() {
        winDialog = null;
        scanCode.close();
        if (waittradestate == false) {
            amountInputView.clean();
            tradesuccessstate = false;
        }
        waittradestate = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick from this screen's picker with returned data is decoded.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            ContentResolver cr = getContentResolver();
            Bitmap bitmap = null;
            // try-with-resources closes the stream; on an IOException the method returns without
            // touching the camera or starting a decode.
            try (InputStream in = cr.openInputStream(selectedImage)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            Image source = BitmapTransformUtils.getImageByBitmap(bitmap);
            // The camera is reopened before the picked image is decoded, so preview frames can
            // also start decodes once this task stops.
            scanCode.close();
            scanCode.open(previewCallback, mSurfaceHolder);
            scanCode.setAutoFocus();
            asyncDecode = new AsyncDecode();
            // Runs on the shared thread pool instead of the default executor used by execute in
            // previewCallback.
            asyncDecode.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, source);
        }
    }

    /**
     * Dismisses any dialog, drops pending handler messages, stops the polling thread, closes the
     * camera and unbinds the print service.
     */
    protected void onDestroy() {
        if (winDialog != null) {
            winDialog.Destroy();
            winDialog = null;
        }
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler.removeMessages(-1);
        threadstopstate = false;
        scanCode.close();
        unbindService(connService);
        super.onDestroy();
    }

    /**
     * Lifecycle, key and polling code post builder.build() each time rather than the notification
     * field built here. setOngoing keeps it from being swiped away.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showNotify() {
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        builder = new Notification.Builder(this);
        builder.setSmallIcon(R.drawable.chair);
        builder.setShowWhen(false);
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        remoteViews = new RemoteViews(this.getPackageName(), R.layout.notify);
        remoteViews.setTextViewText(R.id.notify_tv, "已与底座连接");
        remoteViews.setImageViewResource(R.id.notify_iv, R.drawable.chair);
        builder.setContent(remoteViews);
        notification = builder.build();
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.contentView = remoteViews;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_bottom:
                tradePayClick();
                break;
        }
    }

    /**
     * The amount is read as text; "0.00" shows a prompt instead of starting a scan. Any existing
     * dialog is destroyed before a new scan.
     */
    private void tradePayClick() {
        amount = amountInputView.getAmountText().toString();
        if (amount.equals("0.00")) {
            Toast.makeText(GuestScanActivity.this, getString(R.string.entrymoney), Toast.LENGTH_SHORT).show();
        } else {
            if (winDialog != null) {
                winDialog.Destroy();
                winDialog = null;
            }
            // Status 0 swaps the keyboard for the scan view; any other status keeps the keyboard
            // under a wait dialog. The camera is opened with flash in both cases, so frames are
            // decoded either way.
            if (scanCode.getPedestalStaus() == 0) {
                keyboardview.setVisibility(View.GONE);
                tradescanview.setVisibility(View.VISIBLE);
                tvInfo.setText("");
                // Closing first means repeated clicks do not leave an earlier camera session open.
                scanCode.close();
                scanCode.open(previewCallback, mSurfaceHolder);
                scanCode.setAutoFocus();
                scanCode.flash();
            } else {
                keyboardview.setVisibility(View.VISIBLE);
                tradescanview.setVisibility(View.GONE);
                winDialog = WinDialog.newWinDialog(false, R.layout.tradewait, R.id.tradewaitimageview, R.drawable.tradewait);
                winDialog.show(GuestScanActivity.this.getFragmentManager(), tradewaitviewname);
                scanCode.close();
                scanCode.open(previewCallback, mSurfaceHolder);
                scanCode.setAutoFocus();
                scanCode.flash();
            }
        }
    }

    /**
     * Silently does nothing while the service is unbound. All calls sit between enterPrinterBuffer
     * and exitPrinterBuffer; the callback methods are empty, so print results are ignored. A
     * RemoteException is logged and skips the rest of the receipt.
     */
    private void printtradeinfo() {
        // printer service not bound
        if (woyouService == null) {
            return;
        }
        try {
            woyouService.enterPrinterBuffer(true);
            woyouService.printerInit(new ICallback.Stub() {
                @Override
                public void onRunResult(boolean isSuccess) throws RemoteException {
                }

                @Override
                public void onReturnString(String result) throws RemoteException {
                }

                @Override
                public void onRaiseException(int code, String msg) throws RemoteException {
                }

                @Override
                public void onPrintResult(int code, String msg) throws RemoteException {
                }
            });
            woyouService.setAlignment(1, null);
            woyouService.printTextWithFont("", "", 25, null);
            woyouService.printTextWithFont("\n", "", 10, null);
            woyouService.setFontSize(16, null);
            woyouService.sendRAWData(new byte[]{}, null);
            String[] text = {"", ""};
            // The two columns get widths 35 and 10 with different alignment codes.
            int[] width = {35, 10};
            int[] align = { 0, 2};
            woyouService.printColumnsString(text, width, align, null);
            woyouService.setAlignment(1, null);
            woyouService.sendRAWData(new byte[]{}, null);
            woyouService.printTextWithFont("-----------------------------------------------", "", 16, null);
            woyouService.setAlignment(0, null);
            woyouService.printTextWithFont("", "", 18, null);
            woyouService.sendRAWData(new byte[]{}, null);
            woyouService.printTextWithFont("WERCHANT NAME\n", "", 14, null);
            woyouService.setFontSize(18, null);
            woyouService.sendRAWData(new byte[]{}, null);
            woyouService.printTextWithFont("", "", 18, null);
            woyouService.sendRAWData(new byte[]{}, null);
            woyouService.printTextWithFont("WERCHANT NO\n", "", 14, null);
            woyouService.setFontSize(18, null);
            woyouService.sendRAWData(new byte[]{}, null);
            woyouService.printTextWithFont("", "", 18, null);
            woyouService.sendRAWData(new byte[]{}, null);
            woyouService.printTextWithFont("TERMINAL NO\n", "", 14, null);
            woyouService.setFontSize(30, null);
            woyouService.sendRAWData(new byte[]{}, null);
            woyouService.sendRAWData(new byte[]{}, null);
            woyouService.printTextWithFont("", "", 22, null);
            woyouService.sendRAWData(new byte[]{}, null);
            woyouService.printTextWithFont("(SALE)\n", "", 14, null);
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss");
            // Formatted when printing, in the device's default time zone.
            String date = sDateFormat.format(new Date());
            woyouService.setFontSize(18, null);
            woyouService.sendRAWData(new byte[]{}, null);
            String[] dateText = {"", date};
            int[] dateWidth = { 1, 1};
            int[] dateAlign = { 0, 0};
            woyouService.printColumnsString(dateText, dateWidth, dateAlign, null);
            woyouService.setFontSize(32, null);
            woyouService.sendRAWData(new byte[]{}, null);
            woyouService.sendRAWData(new byte[]{}, null);
            // The amount goes in the second column.
            String[] amountText = {"", "" + amount + ""};
            int[] amountWidth = { 1, 1};
            int[] amountAlign = { 0, 2};
            woyouService.printColumnsString(amountText, amountWidth, amountAlign, null);
            woyouService.sendRAWData(new byte[]{}, null);
            woyouService.sendRAWData(new byte[]{}, null);
            woyouService.printTextWithFont("AMOUNT\n", "", 14, null);
            woyouService.sendRAWData(new byte[]{}, null);
            woyouService.setAlignment(1, null);
            woyouService.printTextWithFont("", "", 16, null);
            woyouService.setAlignment(0, null);
            woyouService.printTextWithFont("", "", 18, null);
            woyouService.printTextWithFont("(REFERENCE)\n", "", 14, null);
            woyouService.printTextWithFont("", "", 16, null);
            woyouService.printTextWithFont("", "", 18, null);
            woyouService.printTextWithFont("(CARDHOLDER SIGNATURE)\n", "", 14, null);
            // Five newline prints add blank space after the signature line before the buffer is
            // flushed.
            woyouService.printTextWithFont("\n", "", 20, null);
            woyouService.printTextWithFont("\n", "", 20, null);
            woyouService.printTextWithFont("\n", "", 20, null);
            woyouService.printTextWithFont("\n", "", 20, null);
            woyouService.printTextWithFont("\n", "", 20, null);
            woyouService.exitPrinterBuffer(true);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
