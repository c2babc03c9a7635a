/*
 * Drives the guest payment screen under Robolectric as a cashier would: it types an amount on the
 * on-screen keyboard, taps the bottom bar to pay, and feeds camera frames or a picked picture
 * through Terminal. Each test sets the pedestal status before opening the screen, because that
 * status decides whether paying shows the scan view or a waiting dialog. Decodes run inline and
 * media players are recorded, so assertPaid can check the success dialog, its sound and the
 * cleared amount.
 */
package sunmi.scandemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sunmi.scandemo.Terminal.code;
import static sunmi.scandemo.Terminal.frame;
import static sunmi.scandemo.Terminal.idle;
import static sunmi.scandemo.Terminal.pedestal;
import static sunmi.scandemo.Terminal.press;
import static sunmi.scandemo.Terminal.release;
import static sunmi.scandemo.Terminal.timesPlayed;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import woyou.aidlservice.jiuiv5.StandInPrinter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuestScanActivityTest {

    private ActivityController<GuestScanActivity> controller;
    private GuestScanActivity guest;

    @Before
    public void decodeInlineAndListen() {
        // Runs AsyncTask work on the calling thread, so a frame's decode finishes inside frame()
        // unless a test switches to queueDecodes.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Terminal.listen();
    }

    private void open(int pedestalStatus) {
        // Set before setup so the status is already in place while the screen starts.
        pedestal(pedestalStatus);
        controller = Robolectric.buildActivity(GuestScanActivity.class).setup();
        guest = controller.get();
        // Drains posted main-thread work, such as fragment transactions, before the test looks.
        idle();
    }

    @After
    public void close() {
        // Only tears down screens that a test has not already destroyed.
        if (!guest.isDestroyed())
            controller.pause().stop().destroy();
    }

    private void keys(String... labels) {
        for (String label : labels)
            key((ViewGroup) guest.findViewById(R.id.keyboard), label);
    }

    /**
     * Depth-first search through nested layouts for the first Button with exactly this label, so
     * keys are found without knowing how the keyboard nests its rows; returns whether a click was
     * performed.
     */
    private static boolean key(ViewGroup keys, String label) {
        for (int i = 0; i < keys.getChildCount(); i++) {
            View key = keys.getChildAt(i);
            if (key instanceof Button && ((Button) key).getText().toString().equals(label))
                return key.performClick();
            // A match deeper down stops the search, so one label clicks one key.
            if (key instanceof ViewGroup && key((ViewGroup) key, label))
                return true;
        }
        return false;
    }

    private String amount() {
        return ((AmountInputView) guest.findViewById(R.id.amountInputView)).getAmountText();
    }

    private void pay() {
        guest.findViewById(R.id.rl_bottom).performClick();
        idle();
    }

    private int visibility(int id) {
        return guest.findViewById(id).getVisibility();
    }

    private DialogFragment dialog(String tag) {
        return (DialogFragment) guest.getFragmentManager().findFragmentByTag(tag);
    }

    /** The trade-success dialog is up with its sound and the keyboard back; closing it clears the amount. */
    private void assertPaid(String amount) {
        assertTrue(dialog("successviewname").getDialog().isShowing());
        assertEquals(1, timesPlayed(R.raw.tradeseccuss));
        assertEquals(View.VISIBLE, visibility(R.id.keyboardview));
        assertEquals(View.GONE, visibility(R.id.tradescanview));
        // The amount still shows while the dialog is open.
        assertEquals(amount, amount());

        // Cancelling the dialog is what clears the amount.
        dialog("successviewname").getDialog().cancel();
        idle();
        assertNull(dialog("successviewname"));
        assertEquals("0.00", amount());
    }

    @Test
    public void keyboardEntersAmountAsCents() {
        open(0);
        assertEquals("0.00", amount());
        keys("1", "2", "3");
        assertEquals("1.23", amount());
        // DEL drops the last cent digit: 1.23 becomes 0.12, not 1.2.
        keys("DEL");
        assertEquals("0.12", amount());
        keys("C");
        assertEquals("0.00", amount());
    }

    @Test
    public void payOffThePedestalScansInTheScanViewThenBackLeaves() throws Exception {
        open(0);
        // With 0.00 entered, paying only shows a toast and keeps the keyboard.
        pay();
        assertEquals(guest.getString(R.string.entrymoney), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, visibility(R.id.tradescanview));

        keys("5");
        pay();
        assertEquals(View.VISIBLE, visibility(R.id.tradescanview));
        assertEquals(View.GONE, visibility(R.id.keyboardview));
        // Back during a scan returns to the keyboard instead of leaving the screen.
        press(guest, KeyEvent.KEYCODE_BACK);
        assertEquals(View.VISIBLE, visibility(R.id.keyboardview));
        assertEquals(View.GONE, visibility(R.id.tradescanview));

        pay();
        // The decoded QR code ends the scan as a paid trade.
        frame(code(BarcodeFormat.QR_CODE, "PAYER-1"));
        assertPaid("0.05");

        keys("7");
        // Back pressed and released on the keyboard clears the amount and finishes the screen.
        press(guest, KeyEvent.KEYCODE_BACK);
        release(guest, KeyEvent.KEYCODE_BACK);
        assertEquals("0.00", amount());
        assertTrue(guest.isFinishing());
    }

    @Test
    public void payOnThePedestalWaitsInADialogThenClosingSuccessClearsAmount() throws Exception {
        open(1);
        keys("9");
        pay();
        DialogFragment wait = dialog("tradewaitviewname");
        assertTrue(wait.getDialog().isShowing());
        // On the pedestal the keyboard stays visible behind the dialog instead of switching to the
        // scan view.
        assertEquals(View.VISIBLE, visibility(R.id.keyboardview));
        ImageView picture = wait.getDialog().findViewById(R.id.tradewaitimageview);
        // The picture loads off the main thread, so poll up to 100 times at 20 ms, about two
        // seconds, draining the main looper each round.
        for (int i = 0; i < 100 && picture.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull("Glide loads the tradewait picture", picture.getDrawable());

        // The decoded code closes the waiting dialog before the success dialog shows.
        frame(code(BarcodeFormat.QR_CODE, "PAYER-2"));
        assertNull(dialog("tradewaitviewname"));
        assertPaid("0.09");
    }

    @Test
    public void waitDialogOutlivesARestart() {
        open(1);
        keys("9");
        pay();
        // Recreation checks that the dialog fragment is restored with the new activity instance.
        controller.recreate();
        guest = controller.get();
        idle();
        assertTrue(dialog("tradewaitviewname").getDialog().isShowing());
    }

    @Test
    public void leavingDuringAScanReleasesTheCamera() {
        open(0);
        keys("3");
        pay();
        controller.pause().stop().destroy();
        // Destroying the screen must clear ScanCode's shared camera field.
        assertNull(Terminal.camera());
    }

    @Test
    public void pickedPictureTakesTheSuccessPath() throws Exception {
        open(0);
        keys("4", "2");
        pay();
        Terminal.pick(guest, code(BarcodeFormat.QR_CODE, "PAYER-3"));
        assertPaid("0.42");
    }

    @Test
    public void eachSuccessPrintsOneReceiptWithAmountAndDate() throws Exception {
        // Binding to this component returns the in-memory printer, whose paper collects the
        // printed lines.
        StandInPrinter printer = new StandInPrinter();
        shadowOf(RuntimeEnvironment.getApplication())
                .setComponentNameAndServiceForBindService(new ComponentName("printer", "printer"), printer);
        open(0);
        keys("1", "2", "3", "4");
        pay();
        // Switches to a decode queue so a second frame arrives while the first decode still waits.
        List<Runnable> decodes = Terminal.queueDecodes();
        frame(code(BarcodeFormat.QR_CODE, "PAYER-4"));
        frame(code(BarcodeFormat.QR_CODE, "PAYER-4"));
        // The second frame is dropped, not queued, while a decode is pending.
        assertEquals("a frame waits while a decode is queued", 1, decodes.size());
        decodes.forEach(Runnable::run);
        idle();
        assertPaid("12.34");

        List<String> paper = printer.getPaper();
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        // Exactly one AMOUNT line shows the receipt was printed once, not once per frame.
        assertEquals(1, paper.stream().filter(line -> line.trim().equals("AMOUNT")).count());
        assertTrue(paper.toString(), paper.stream().anyMatch(line -> line.trim().equals("12.34")));
        assertTrue(paper.toString(), paper.stream().anyMatch(line -> line.contains(today)));
        assertTrue(paper.contains("(SALE)"));
        assertTrue(paper.contains("(CARDHOLDER SIGNATURE)"));
    }

    @Test
    public void winDialogRefusesBadMixAndTakenTagAndTellsItsHost() {
        open(0);
        FragmentManager manager = guest.getFragmentManager();
        // A drawable without an image view id, and an image view id without a drawable, are both
        // mixes the dialog must refuse to show.
        WinDialog.newWinDialog(true, R.layout.tradesuccess, -1, R.drawable.tradewait).show(manager, "photo");
        WinDialog.newWinDialog(true, R.layout.tradewait, R.id.tradewaitimageview, -1).show(manager, "view");
        idle();
        assertNull(manager.findFragmentByTag("photo"));
        assertNull(manager.findFragmentByTag("view"));

        WinDialog first = WinDialog.newWinDialog(true, R.layout.tradesuccess);
        first.show(manager, "tag");
        idle();
        WinDialog second = WinDialog.newWinDialog(true, R.layout.tradesuccess);
        // A second dialog under a tag already in use must not replace the first.
        second.show(manager, "tag");
        idle();
        assertSame(first, manager.findFragmentByTag("tag"));
        assertTrue(first.getDialogStatus("tag"));
        assertFalse(second.getDialogStatus("tag"));

        // An amount is typed so that clearing it on Destroy is visible.
        keys("8");
        // Destroy dismisses the dialog and tells the host, which clears the amount.
        first.Destroy();
        idle();
        assertFalse(first.getDialogStatus("tag"));
        assertNull(manager.findFragmentByTag("tag"));
        assertEquals("host told: the amount is cleared", "0.00", amount());
    }
}
