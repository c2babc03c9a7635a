/*
 * Checks the host scan screen through Terminal: a preview frame or a picked picture is decoded and
 * shown as time, symbology and content with a beep, the light checkbox and a popup seek bar drive
 * the flash, and the focus row and volume keys act only on the pedestal. Decodes run inline unless
 * a test queues them, and camera state is read back from the shared camera's parameters.
 */
package sunmi.scandemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sunmi.scandemo.Terminal.code;
import static sunmi.scandemo.Terminal.frame;
import static sunmi.scandemo.Terminal.parameter;
import static sunmi.scandemo.Terminal.pedestal;
import static sunmi.scandemo.Terminal.press;

import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostScanActivityTest {

    @Before
    public void decodeInline() {
        // Without this, decodes would wait on a background executor and frame() would return
        // before the result shows.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static String info(HostScanActivity host) {
        return ((TextView) host.findViewById(R.id.info_1)).getText().toString();
    }

    private static View popup(HostScanActivity host, int id) {
        // The popup is held in a private field, so it is read by reflection and its content view
        // searched for the id.
        PopupWindow popupWindow = ReflectionHelpers.getField(host, "popupWindow");
        return popupWindow.getContentView().findViewById(id);
    }

    @Test
    public void previewFrameWithCodeShowsTimeSymbologyAndContentWithBeep() throws Exception {
        pedestal(0);
        HostScanActivity host = Robolectric.setupActivity(HostScanActivity.class);
        // Off the pedestal the camera opens in auto focus.
        assertEquals("auto", parameter("focus-mode"));
        ShadowSoundPool beeps = Terminal.soundPool(HostScanActivity.class);
        // Drops any sound played while the screen opened, so only the decode's beep counts.
        beeps.clearPlayed();

        // A blank white frame decodes to nothing: no content view, no text, no beep.
        frame(null);
        assertEquals(View.GONE, host.findViewById(R.id.content_view).getVisibility());
        assertEquals("", info(host));
        assertFalse(beeps.wasResourcePlayed(R.raw.beep));

        List<Runnable> decodes = Terminal.queueDecodes();
        frame(code(BarcodeFormat.QR_CODE, "TABLE-7"));
        frame(code(BarcodeFormat.QR_CODE, "TABLE-7"));
        assertEquals("a frame waits while a decode is queued", 1, decodes.size());
        decodes.forEach(Runnable::run);
        Terminal.idle();
        assertEquals(View.VISIBLE, host.findViewById(R.id.content_view).getVisibility());
        // The Chinese labels name elapsed time, symbology and content; the elapsed time varies, so
        // any digits pass.
        assertTrue(info(host), info(host).matches("(?s)耗时: \\d+ ms \n码制: QR_CODE\n内容: TABLE-7"));
        assertTrue(beeps.wasResourcePlayed(R.raw.beep));
    }

    @Test
    public void pickedPictureIsDecodedLikeAFrame() throws Exception {
        pedestal(0);
        HostScanActivity host = Robolectric.setupActivity(HostScanActivity.class);
        Terminal.pick(host, code(BarcodeFormat.EAN_13, "5901234123457"));
        assertTrue(info(host), info(host).endsWith("码制: EAN_13\n内容: 5901234123457"));
    }

    @Test
    public void lightCheckboxSwitchesTorchAndSeekBarSetsBrightness() {
        pedestal(0);
        HostScanActivity host = Robolectric.setupActivity(HostScanActivity.class);
        // Off the pedestal the screen opens with the torch on, and each click flips it.
        assertEquals("torch", parameter("flash-mode"));
        host.findViewById(R.id.cb_light).performClick();
        assertEquals("off", parameter("flash-mode"));
        host.findViewById(R.id.cb_light).performClick();
        assertEquals("torch", parameter("flash-mode"));

        host.findViewById(R.id.cb_setting).performClick();
        ((SeekBar) popup(host, R.id.sk_light)).setProgress(4);
        assertEquals("5", ((TextView) popup(host, R.id.tv_light)).getText().toString());
        assertEquals("5", parameter(ScanCode.FLASH_BRIGHT));
    }

    @Test
    public void focusRowAndVolumeKeysWorkOnlyOnThePedestal() {
        pedestal(0);
        HostScanActivity host = Robolectric.setupActivity(HostScanActivity.class);
        host.findViewById(R.id.cb_setting).performClick();
        assertEquals(View.GONE, popup(host, R.id.focal_view).getVisibility());
        // Off the pedestal volume keys are not consumed and no focus position is ever set.
        assertFalse(host.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(null, parameter(ScanCode.FOCUS_POS));

        pedestal(1);
        // Pressing key 290 once the status reads 1 switches to fixed focus at 240.
        press(host, 290);
        assertEquals("fixed", parameter("focus-mode"));
        assertEquals("240", parameter(ScanCode.FOCUS_POS));
        host.findViewById(R.id.cb_setting).performClick();
        assertEquals(View.VISIBLE, popup(host, R.id.focal_view).getVisibility());

        // Each volume-up step adds 20: 240 becomes 260.
        press(host, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals("260", parameter(ScanCode.FOCUS_POS));
        assertEquals("260", ((TextView) popup(host, R.id.tv_focal)).getText().toString());
        for (int i = 0; i < 5; i++)
            press(host, KeyEvent.KEYCODE_VOLUME_UP);
        // Five more steps would reach 360, but the position stops at 300, where the seek bar reads
        // (300 - 100) / 20 = 10.
        assertEquals("300", parameter(ScanCode.FOCUS_POS));
        assertEquals(10, ((SeekBar) popup(host, R.id.sk_focal)).getProgress());
        for (int i = 0; i < 12; i++)
            press(host, KeyEvent.KEYCODE_VOLUME_DOWN);
        // Twelve steps down from 300 would reach 60, but it stops at 100; the next step up gives
        // 120, so no overshoot is stored past the limit.
        assertEquals("100", parameter(ScanCode.FOCUS_POS));
        press(host, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals("120", parameter(ScanCode.FOCUS_POS));
    }
}
