/*
 * Static helpers that act as the terminal and its user. Pedestal status is a system property
 * override, keys are dispatched key events, frames go through the shadow camera's preview
 * callback, and pictures through a registered content stream answered as a picked result. Every
 * MediaPlayer created after listen is kept in players and counted per raw resource by its data
 * source and state.
 */
package sunmi.scandemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

/** The terminal and its user, as the tests play them: pedestal, keys, camera frames, picked pictures, sounds. */
final class Terminal {

    /**
     * Shadows of every MediaPlayer created since the last listen; it is static, so listen clears
     * it for each test.
     */
    private static final List<ShadowMediaPlayer> players = new ArrayList<>();

    static void pedestal(int status) {
        ShadowSystemProperties.override(ScanCode.PEDESTAL_PROPERTY, status + "");
    }

    static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    static void release(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Camera camera() {
        // Reads ScanCode's private static camera by reflection; null while no camera is open.
        return ReflectionHelpers.getStaticField(ScanCode.class, "camera");
    }

    static String parameter(String key) {
        return camera().getParameters().get(key);
    }

    static BitMatrix code(BarcodeFormat format, String text) throws WriterException {
        // 240 by 160 pixels fits inside the 640 by 480 frame at offset (60, 40): it ends at x 300
        // and y 200.
        return new MultiFormatWriter().encode(text, format, 240, 160);
    }

    /** A 640x480 NV21 preview frame, white, with the code (if any) printed on it. */
    static void frame(BitMatrix code) {
        // NV21 keeps a full-size luminance plane followed by a half-size chroma plane: 640 * 480 *
        // 3 / 2 = 460800 bytes.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // 255 everywhere makes the luminance plane white.
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; code != null && y < code.getHeight(); y++)
            for (int x = 0; x < code.getWidth(); x++)
                if (code.get(x, y))
                    frame[(y + 40) * 640 + x + 60] = 0;
        // Delivers the frame as the camera would, then drains the main looper so the result is
        // shown before returning.
        shadowOf(camera()).invokePreviewCallback(frame);
        idle();
    }

    /** From now on decodes wait in the returned queue until the test runs them, as on a busy terminal. */
    static List<Runnable> queueDecodes() {
        List<Runnable> decodes = new ArrayList<>();
        // Every AsyncTask submitted afterwards lands in this list until the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(decodes::add);
        return decodes;
    }

    /** Taps tv_pic and picks a PNG of the code in the picture chooser. */
    static void pick(Activity activity, BitMatrix code) {
        // One pixel per module, black where set and white elsewhere.
        Bitmap bitmap = Bitmap.createBitmap(code.getWidth(), code.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < code.getHeight(); y++)
            for (int x = 0; x < code.getWidth(); x++)
                bitmap.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the picked picture keeps exactly these modules.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        activity.findViewById(R.id.tv_pic).performClick();
        // The click must start an activity for result; any action other than ACTION_PICK fails the
        // test.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (!Intent.ACTION_PICK.equals(chooser.getAction()))
            throw new AssertionError("tv_pic started " + chooser);
        // Answers the chooser with the registered uri, as if the user had picked it.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
        idle();
    }

    /** From now on each MediaPlayer the app creates is heard. */
    static void listen() {
        players.clear();
        // Every source gets a 60000 ms duration and no preparation delay, so created players can
        // start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    static int timesPlayed(int rawId) {
        DataSource sound = DataSource.toDataSource("android.resource://sunmi.scandemo/" + rawId);
        // Counts players of this raw resource that were ever started: STARTED, PLAYBACK_COMPLETED
        // and END all count, the last because Sound.playsound releases each player on completion.
        return (int) players.stream().filter(p -> sound.equals(p.getDataSource())
                && EnumSet.of(State.STARTED, State.PLAYBACK_COMPLETED, State.END).contains(p.getState())).count();
    }

    /** The SoundPool of a screen's own Sound. */
    static ShadowSoundPool soundPool(Class<? extends Activity> screen) {
        // The screen class keeps its Sound in a static field named sound, whose private soundPool
        // is read by reflection.
        Sound sound = ReflectionHelpers.getStaticField(screen, "sound");
        return shadowOf((SoundPool) ReflectionHelpers.getField(sound, "soundPool"));
    }
}
