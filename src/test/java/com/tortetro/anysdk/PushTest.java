package com.tortetro.anysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.snail.pushservice.Constants;
import com.zenmeren.arkadia.GameHost;
import com.zenmeren.arkadia.Servers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import server.PushServer;

/** The push service against the stand-in XMPP server, and the local notifications on the app's clock. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private GameHost host;
    private ShadowNotificationManager notifications;

    @Before
    public void boot() {
        host = GameHost.boot();
        notifications = shadowOf((NotificationManager) host.activity().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** "title: text" of the notifications shown, sorted. */
    private List<String> shown() {
        List<String> out = new ArrayList<String>();
        for (Notification n : notifications.getAllNotifications()) {
            out.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        Collections.sort(out);
        return out;
    }

    private Notification shown(String title) {
        for (Notification n : notifications.getAllNotifications()) {
            if (title.equals(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())) {
                return n;
            }
        }
        return null;
    }

    private void connected() throws Exception {
        // Waits up to 20 s for the XMPP task list to drain. It returns on timeout without failing.
        long end = System.currentTimeMillis() + 20000;
        host.settle();
        while (!Constants.xmppManager.getTaskList().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }

    private void waitForNotifications(int count) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Returns after 10 s even if short. The asserts after it catch the shortfall.
        while (notifications.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }

    @Test
    public void pushedMessagesBecomeNotificationsUntilStopped() throws Exception {
        MainActivity.StartPushService("arkadia-key", "127.0.0.1", String.valueOf(Servers.PUSH_PORT));
        connected();
        PushServer.push("Event", "Double gold tonight");
        // A push with no title is shown under "Arkadia".
        PushServer.push(null, "Server maintenance at 3");
        waitForNotifications(2);
        // Sorted, so "Arkadia" comes before "Event" whatever the arrival order.
        assertEquals("[Arkadia: Server maintenance at 3, Event: Double gold tonight]", shown().toString());

        MainActivity.StopPushService();
        host.settle();
        // Stopping clears the manager, so the later push has nowhere to land.
        assertNull(Constants.xmppManager);
        PushServer.push("Late", "not for a stopped device");
        Thread.sleep(1000);
        assertEquals(2, notifications.size());
    }

    @Test
    public void stopBeforeStartAndAServerDownLeaveTheGameRunning() throws Exception {
        // A stop before any start must not throw.
        MainActivity.StopPushService();
        host.settle();
        MainActivity.StartPushService("arkadia-key", "127.0.0.1", "1");
        connected();
        // A refused connection still drains the tasks. The game keeps running and can be started
        // again on the right port.
        assertTrue(Constants.xmppManager.getTaskList().isEmpty());
        MainActivity.StartPushService("arkadia-key", "127.0.0.1", String.valueOf(Servers.PUSH_PORT));
        connected();
        PushServer.push("Back", "connected after all");
        waitForNotifications(1);
        assertEquals("[Back: connected after all]", shown().toString());
        MainActivity.StopPushService();
        host.settle();
    }

    private void advance(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    @Test
    public void eachTypeFiresAtItsTime() {
        Calendar at = Calendar.getInstance();
        // Three minutes ahead, so the time is still in the future when scheduled. Hour, minute and
        // week day are all taken from this shifted time.
        at.add(Calendar.MINUTE, 3);
        int hour = at.get(Calendar.HOUR_OF_DAY);
        int minute = at.get(Calendar.MINUTE);
        // Calendar counts Sunday as 1. Sunday gives (1+5)%7+1 = 7 and Monday gives (2+5)%7+1 = 1.
        int week = (at.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1; // 1 Monday ... 7 Sunday
        MainActivity.localNotification("Once", "at the time", 1, 0, hour, minute);
        // Type 2 fires after the given hours and minutes (here 5 minutes) and carries a large
        // icon. Type 1 is once, 3 daily, 4 weekly, and 5 shows nothing.
        MainActivity.localLargeNotification("Soon", "after five minutes", 2, 0, 0, 5);
        MainActivity.localNotification("Daily", "every day", 3, 0, hour, minute);
        MainActivity.localNotification("Weekly", "every week", 4, week, hour, minute);
        MainActivity.localNotification("Never", "an unknown type", 5, 0, hour, minute);
        host.settle();
        advance(Duration.ofMinutes(1));
        assertEquals(0, notifications.size());
        advance(Duration.ofMinutes(2));
        // At 3 minutes the once, daily and weekly types fire together.
        assertEquals("[Daily: every day, Once: at the time, Weekly: every week]", shown().toString());
        assertNull(shown("Once").getLargeIcon());
        advance(Duration.ofMinutes(2));
        assertEquals("after five minutes", shown("Soon").extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(shown("Soon").getLargeIcon());
        advance(Duration.ofDays(1));
        assertEquals(2, Collections.frequency(shown(), "Daily: every day"));
        // After one more day: Once, Weekly, Soon and two Daily make 5.
        assertEquals(5, notifications.size());
        advance(Duration.ofDays(6));
        List<String> all = shown();
        assertEquals(1, Collections.frequency(all, "Once: at the time"));
        assertEquals(8, Collections.frequency(all, "Daily: every day"));
        assertEquals(2, Collections.frequency(all, "Weekly: every week"));
        // Seven days in all: Daily 1+7 = 8, Weekly 2, Once 1 and Soon 1 make 12.
        assertEquals(12, all.size());
    }

    @Test
    public void cancelLeavesNothing() {
        MainActivity.localNotification("Soon", "after a minute", 2, 0, 0, 1);
        MainActivity.localNotification("Daily", "every day", 3, 0, 12, 0);
        host.settle();
        advance(Duration.ofMinutes(2));
        assertEquals(1, notifications.size());
        MainActivity.cancelNotification();
        host.settle();
        // Cancel removes the shown notifications and every alarm, so two days later nothing comes.
        assertEquals(0, notifications.size());
        assertNull(shadowOf((AlarmManager) host.activity().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        advance(Duration.ofDays(2));
        assertEquals(0, notifications.size());
    }
}
