/*
 * Tests the launcher entry and the pedestal notification that all three screens share. Pedestal
 * status comes from the overridden system property; a key-down of 290 brings the notification and
 * a key-up of 291 removes it. The notification is looked up by id 0x1234 in the shadow
 * notification manager, and the alarm sound is counted through Terminal's recorded media players.
 */
package sunmi.scandemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static sunmi.scandemo.Terminal.idle;
import static sunmi.scandemo.Terminal.pedestal;
import static sunmi.scandemo.Terminal.press;
import static sunmi.scandemo.Terminal.release;
import static sunmi.scandemo.Terminal.timesPlayed;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

    private ActivityController<MainActivity> launch() {
        // Resolving the launcher intent proves the manifest's launcher entry names MainActivity,
        // not merely that the class exists.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /** The main screen's button number index, as laid out. */
    private static View button(MainActivity main, int index) {
        // Takes the root view inside the content frame and its child at this index, so the test
        // relies on the buttons being direct children of that root in layout order.
        return ((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
    }

    @Test
    public void launcherOpensMainScreenWhoseButtonsOpenTheScanScreens() {
        MainActivity main = launch().get();
        button(main, 0).performClick();
        assertEquals(HostScanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        button(main, 1).performClick();
        assertEquals(GuestScanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pedestalNotificationFollowsStatusAndKeysOnEveryScreen() {
        // Each screen gets the same checks; the status is reset to 1 each round because the
        // previous round leaves it at 0.
        for (Class<? extends Activity> screen : Arrays.asList(MainActivity.class, HostScanActivity.class, GuestScanActivity.class)) {
            pedestal(1);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            Notification notification = notifications.getNotification(0x1234);
            assertNotNull(screen.getSimpleName(), notification);
            // Inflating the RemoteViews yields what the user sees: the connected text and an icon.
            View shown = notification.contentView.apply(context, new FrameLayout(context));
            assertEquals("已与底座连接", ((TextView) shown.findViewById(R.id.notify_tv)).getText().toString());
            assertNotNull(((ImageView) shown.findViewById(R.id.notify_iv)).getDrawable());

            pedestal(0);
            // Pause and resume re-read the property, so the notification goes once the status is
            // 0.
            controller.pause().resume();
            assertNull(screen.getSimpleName(), notifications.getNotification(0x1234));

            // The keys act on the notification even though the property still reads 0.
            press(controller.get(), 290);
            assertNotNull(notifications.getNotification(0x1234));
            release(controller.get(), 291);
            assertNull(notifications.getNotification(0x1234));
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void mainScreenKeepsNotificationOnlyWhenStoppedForAScanScreen() {
        pedestal(1);
        ActivityController<MainActivity> controller = launch();
        button(controller.get(), 1).performClick();
        // Stopping because a scan screen was started leaves the notification up.
        controller.pause().stop();
        assertNotNull(notifications.getNotification(0x1234));

        // A stop with no scan screen started removes it.
        controller.restart().start().resume().pause().stop();
        assertNull(notifications.getNotification(0x1234));
    }

    @Test
    public void pedestalKeyPlaysAlarmOnceHalfASecondLaterUnlessCharging() {
        // Records media players so the alarm sound can be counted.
        Terminal.listen();
        pedestal(0);
        MainActivity main = launch().get();

        press(main, 290);
        // At 499 ms nothing plays and at 500 ms it plays, so the delay is exactly half a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(0, timesPlayed(R.raw.talitha));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, timesPlayed(R.raw.talitha));

        // A second press without a release in between does not play again.
        press(main, 290);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("plays once until re-armed", 1, timesPlayed(R.raw.talitha));

        // Key-up 291 re-arms the alarm for the next press.
        release(main, 291);
        press(main, 290);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, timesPlayed(R.raw.talitha));

        release(main, 291);
        // After key-down 289 the next 290 press stays silent; the assertion calls this charging.
        press(main, 289);
        press(main, 290);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        idle();
        assertEquals("charging keeps it silent", 2, timesPlayed(R.raw.talitha));
    }
}
