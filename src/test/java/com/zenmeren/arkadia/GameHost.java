package com.zenmeren.arkadia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.InAppBillingService;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tortetro.anysdk.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The host's other part, for the start and the tests: the Unity game (its calls and what it is sent) and the player's
 * finger. It boots the app as Android does, starts the activities and services the app asks for, hands results back,
 * and lets the main looper and background work settle.
 */
public class GameHost {
    /** Print each message, toast, dialog and outside intent as it appears (the start does). */
    public boolean echo;

    /** Whether the player answers the app's permission requests with Deny instead of Allow. */
    public boolean refusePermissions;

    /** The intents the app sent to other apps (dialer, browser, installer ...), in order. */
    public final List<Intent> outsideIntents = new ArrayList<Intent>();

    /**
     * The same Application that boot() sets up.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's own activities, oldest first; requestCodes and controllers run in step with it,
     * index for index.
     */
    private final List<Activity> stack = new ArrayList<Activity>();
    private final List<Integer> requestCodes = new ArrayList<Integer>();
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<ActivityController<? extends Activity>>();
    private final List<ShadowActivity.PermissionsRequest> permissionsAnswered = new ArrayList<ShadowActivity.PermissionsRequest>();
    private final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
    /** The intent of another app the app started for a result, while the player is in that app. */
    private Intent outsideForResult;
    private int messagesSeen;
    private int toastsSeen;
    private int dialogsSeen;
    private final Set<Notification> notificationsSeen = new HashSet<Notification>();
    /**
     * Starts at the current count, so requests made before this host existed are not printed.
     */
    private int wechatSeen = WXAPIFactory.sentRequests.size();
    private boolean killSeen;
    private boolean finishSeen;

    /** Starts the stand-in servers, sets up the device, then boots the game's activity from the manifest. */
    public static GameHost boot() {
        Application app = RuntimeEnvironment.getApplication();
        // Set before launch, so the services the app binds are real instances that startService
        // can reuse.
        System.setProperty("robolectric.bindRealServices", "true");
        Servers.start(app);
        ShadowAudioRecord.setSource(new Microphone());
        ShadowAlarmManager.setAutoSchedule(true);
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
                app.getResources().getDrawable(app.getApplicationInfo().icon, null));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1536 << 20 bytes is 1.5 GiB free of 4096 << 20, 4 GiB in all.
        memory.availMem = 1536L << 20;
        memory.totalMem = 4096L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        try {
            shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.5"));
            // as Android does for an app of target level 24 and up
            StrictMode.class.getMethod("enableDeathOnFileUriExposure").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // as an installed app: signed
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("3082010a0282010100c0ffee")};
        // a SIM of a Thai carrier, and the Play Store with its billing service (the stand-in of stubs/)
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("52001");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending"), new ComponentName("com.android.vending", InAppBillingService.class.getName()),
                new InAppBillingService(app));
        // Sticky, so a receiver the app registers later still gets it: 85 of 100 is 85 %.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 85)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 301));
        // Messages left from an earlier boot would otherwise be handed to await.
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        MainActivity.GAME_OBJECT = "MessageName";
        GameHost host = new GameHost();
        // -1 is a plain start, not for a result, so no result is handed back when it finishes.
        host.launch(new Intent(Intent.ACTION_MAIN).setClass(host.app, MainActivity.class), -1);
        host.settle();
        return host;
    }

    /** The app as another build of it has a manifest meta-data value (such as cyrorel.BillingVersion, the store it is for). */
    public static void setMetaData(String name, String value) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString(name, value);
    }

    public Activity activity() {
        // The root activity is never taken off (finishTop stops at index 1), so after boot this
        // always has one.
        return stack.get(stack.size() - 1);
    }

    /** Runs what is due on the main looper and hosts what the app started, until nothing more happens for a while. */
    public void settle() {
        // Returns after 300 ms with no work done, or after 20 s in all even while the app stays
        // busy.
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 20000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 300) {
            if (step()) {
                quietSince = System.currentTimeMillis();
            }
            sleep(10);
        }
    }

    /** Lets the given time pass, on the app's clock and the real one. */
    public void waitSeconds(double seconds) {
        // The app's clock moves in 100 ms steps: 1.5 seconds is 15 rounds, 0 to 1400 ms.
        for (long ms = 0; ms < seconds * 1000; ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            step();
            sleep(100);
        }
        settle();
    }

    /** Waits until the game is sent {@code method}, and returns the message of the first such call not yet taken. */
    public String await(String method) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            step();
            synchronized (UnityPlayer.messages) {
                for (int i = 0; i < UnityPlayer.messages.size(); i++) {
                    String[] m = UnityPlayer.messages.get(i);
                    if (m[1].equals(method)) {
                        // Taken off the list, so a second await for the same method waits for the
                        // next call.
                        UnityPlayer.messages.remove(i);
                        // Keeps the print index within the shortened list.
                        messagesSeen = Math.min(messagesSeen, UnityPlayer.messages.size());
                        return m[2];
                    }
                }
            }
            sleep(10);
        }
        throw new AssertionError("the game was not sent " + method + "; it got " + messages());
    }

    /** Hosts the app until {@code condition} holds (work of the app's own threads, such as a crash report). */
    public void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; the game got " + messages());
            }
            step();
            sleep(10);
        }
    }

    /**
     * The main thread died of {@code e}: as Android does, hand it to the default uncaught-exception handler (here on
     * a thread of its own, as this host's main thread lives on). With no handler it is thrown.
     */
    public void crash(final Throwable e) {
        // Read when the crash happens, so a handler the app installed later is the one used.
        final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        if (handler == null) {
            // An Error or checked exception is wrapped, so it still reaches the caller.
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        }
        // Its own thread, as the handler may block or end the process; daemon, so it never holds
        // the JVM open.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The handler is told the main thread died, not the thread it runs on.
                handler.uncaughtException(Looper.getMainLooper().getThread(), e);
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** Every message the game got and no await took yet, as "object method message". */
    public List<String> messages() {
        List<String> out = new ArrayList<String>();
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                out.add(m[0] + " " + m[1] + " " + m[2]);
            }
        }
        return out;
    }

    public void tap(String idName) {
        View view = find(idName);
        if (!view.performClick()) {
            view.callOnClick();
        }
        settle();
    }

    /** Taps a row of a list (an AdapterView) on the screen, counted from 0. */
    public void tap(String idName, int row) {
        AdapterView<?> list = (AdapterView<?>) find(idName);
        // The child index counts from the first visible row: row 7 with row 5 at the top is child
        // 2.
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
        settle();
    }

    /** The web page on the screen goes to {@code url}, as a link or a redirect of the page takes it there. */
    public void follow(String url) {
        WebView web = (WebView) find(activity().getWindow().getDecorView(), WebView.class);
        // As a WebView does: a client that returns true has handled the URL itself, so nothing is
        // loaded.
        if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) {
            web.loadUrl(url);
        }
        settle();
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        // Depth-first, so the first match in child order wins; null when none is found.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public void type(String idName, String text) {
        ((EditText) find(idName)).setText(text);
        settle();
    }

    /** The player installs another app on the device. */
    public void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        settle();
    }

    public void back() {
        Dialog dialog = topDialog();
        // An outside app the player is in takes back first, then a dialog, then the activity.
        if (outsideForResult != null) {
            // the player leaves the other app without finishing there: the app hears RESULT_CANCELED
            shadowOf(activity()).receiveResult(outsideForResult, Activity.RESULT_CANCELED, null);
            outsideForResult = null;
        } else if (dialog != null) {
            dialog.onBackPressed();
        } else {
            activity().onBackPressed();
        }
        settle();
    }

    /** The texts of the window on top (a dialog if one shows, else the activity), as "id: text" lines. */
    public List<String> screen() {
        List<String> out = new ArrayList<String>();
        Dialog dialog = topDialog();
        // A dialog covers the activity, so only the dialog's texts are listed.
        texts(dialog != null ? dialog.getWindow().getDecorView() : activity().getWindow().getDecorView(), out);
        return out;
    }

    public Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Newest first, skipping dialogs already dismissed.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private View find(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        // An id of 0 means the app has no such name, so the platform's ids (such as "list") are
        // tried next.
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        Dialog dialog = topDialog();
        View view = dialog != null ? dialog.findViewById(id) : null;
        if (view == null) {
            view = activity().findViewById(id);
        }
        if (view == null) {
            throw new AssertionError("no view " + idName + " on the screen: " + screen());
        }
        return view;
    }

    private void texts(View view, List<String> out) {
        // An invisible or gone view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            String page = Shadow.extract(view) instanceof Browser ? ((Browser) Shadow.extract(view)).page() : "";
            out.add("web page " + ((WebView) view).getUrl() + (page.isEmpty() ? "" : ": " + page));
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Views with no id (an id of -1) are listed without the "id: " prefix.
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) + ": " : "";
            out.add(id + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    /** One round of hosting; true when anything happened. */
    private boolean step() {
        // Read before idling, so tasks that ran in this round count as work.
        boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Throwable e) {
            // A throw from a main-looper task is a crash of the main thread, as on a device.
            crash(e);
            busy = true;
        }
        List<ShadowActivity.IntentForResult> started = new ArrayList<ShadowActivity.IntentForResult>();
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            // Adding at the front reverses the order they are taken in, so the last one taken is
            // launched first and the first one taken ends on top.
            started.add(0, next);
        }
        for (ShadowActivity.IntentForResult s : started) {
            launch(s.intent, s.requestCode);
            busy = true;
        }
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            startService(service);
            busy = true;
        }
        // Answered only after the activities and services that asked are up.
        busy |= answerPermissions();
        while ((service = shadowOf(app).getNextStoppedService()) != null) {
            Service running = services.remove(appClass(service));
            if (running != null) {
                running.onDestroy();
            }
            busy = true;
        }
        busy |= finishTop();
        // A request in flight counts as work, so settle does not return while its answer is still
        // due.
        busy |= httpInFlight();
        report();
        return busy;
    }

    /** Whether a thread is in an HTTP exchange (the app sends its requests on threads of its own). */
    private static boolean httpInFlight() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // The JDK's HttpURLConnection lives in this package; a frame of it on any thread
                // means a request is open.
                if (frame.getClassName().startsWith("sun.net.www.protocol.http.")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void launch(Intent intent, int requestCode) {
        Class<?> cls = appClass(intent);
        // An implicit intent, a class not in the app, or a non-activity class stands for another
        // app.
        if (cls == null || !Activity.class.isAssignableFrom(cls)) {
            outsideIntents.add(intent);
            // the player is in that app until back (a permission request is answered on its own)
            outsideForResult = requestCode >= 0 && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) ? intent : null;
            if (echo) {
                System.out.println("Intent " + intent.getAction() + " " + intent.getData());
            }
            return;
        }
        // setup() takes the activity through create, start, resume and shows it, so it is on top
        // when the next step runs.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup();
        controllers.add(controller);
        stack.add(controller.get());
        requestCodes.add(requestCode);
    }

    /** As Android: one instance of a service, created when first started or bound, and shared by both. */
    private void startService(Intent intent) {
        Class<?> cls = appClass(intent);
        if (cls != null && Service.class.isAssignableFrom(cls)) {
            Service service = services.get(cls);
            if (service == null) {
                // A service the app bound earlier is the same instance, as Android keeps one per
                // class.
                service = boundService(intent.getComponent());
            }
            if (service == null) {
                service = Robolectric.buildService(cls.asSubclass(Service.class), intent).create().get();
            }
            services.put(cls, service);
            // Flags 0 and start id 1 on every start.
            service.onStartCommand(intent, 0, 1);
        }
    }

    /** The instance Robolectric made when the app bound the service (robolectric.bindRealServices), if it did. */
    private static Service boundService(ComponentName component) {
        try {
            // Reads Robolectric's internal fields by name; when they cannot be found there is no
            // bound instance, and startService builds one.
            Object real = field(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices");
            Object record = ((Map<?, ?>) field(real, "records")).get(component);
            return record == null ? null : (Service) field(record, "service");
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // Walks up the superclasses, as getDeclaredField sees only the class's own fields.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    private Class<?> appClass(Intent intent) {
        // An implicit intent names no class; null marks it as an outside app.
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The player answers a permission request the app made: Allow (granted from then on) or Deny. */
    private boolean answerPermissions() {
        boolean busy = false;
        for (Activity activity : new ArrayList<Activity>(stack)) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // Each request is answered once, though it stays the activity's last until it asks
            // again.
            if (request == null || permissionsAnswered.contains(request)) {
                continue;
            }
            permissionsAnswered.add(request);
            // PERMISSION_GRANTED is 0, so the fresh all-zero array already reads Allow for each
            // permission.
            int[] results = new int[request.requestedPermissions.length];
            if (refusePermissions) {
                java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            } else {
                // Granted on the app as well, so later permission checks pass without asking.
                shadowOf(app).grantPermissions(request.requestedPermissions);
            }
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            busy = true;
        }
        return busy;
    }

    /** Closes the activities that finished (pause, stop, destroy), handing the result of a closed top one to the one below. */
    private boolean finishTop() {
        boolean busy = false;
        // From the top down, so removing one leaves the lower indices valid; index 0 is never
        // closed here.
        for (int i = stack.size() - 1; i >= 1; i--) {
            if (!stack.get(i).isFinishing()) {
                continue;
            }
            Activity done = stack.remove(i);
            int requestCode = requestCodes.remove(i);
            controllers.remove(i).pause().stop().destroy();
            // Only a top activity started for a result hands one back, to the new top.
            if (requestCode >= 0 && i == stack.size()) {
                shadowOf(activity()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
                        shadowOf(done).getResultIntent());
            }
            busy = true;
        }
        return busy;
    }

    private void report() {
        if (!echo) {
            return;
        }
        synchronized (UnityPlayer.messages) {
            for (; messagesSeen < UnityPlayer.messages.size(); messagesSeen++) {
                String[] m = UnityPlayer.messages.get(messagesSeen);
                System.out.println("UnitySendMessage " + m[0] + " " + m[1] + " " + m[2]);
            }
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        // Several new toasts in one round print once, with the latest text.
        if (toastsSeen < toasts.size()) {
            toastsSeen = toasts.size();
            System.out.println("Toast " + ShadowToast.getTextOfLatestToast());
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            List<String> out = new ArrayList<String>();
            texts(dialogs.get(dialogsSeen).getWindow().getDecorView(), out);
            System.out.println("Dialog " + out);
        }
        // Printed once, and only for the game's own activity at the bottom of the stack.
        if (!finishSeen && stack.get(0).isFinishing()) {
            finishSeen = true;
            System.out.println("Finished " + stack.get(0).getClass().getSimpleName() + ": the game's activity ended");
        }
        if (!killSeen && ShadowProcess.wasKilled(android.os.Process.myPid())) {
            killSeen = true;
            System.out.println("Process killed: the game ended");
        }
        for (; wechatSeen < WXAPIFactory.sentRequests.size(); wechatSeen++) {
            SendMessageToWX.Req req = WXAPIFactory.sentRequests.get(wechatSeen);
            System.out.println("WeChat scene " + req.scene + " " + req.message.title + " "
                    + ((WXWebpageObject) req.message.mediaObject).webpageUrl + " thumbnail " + req.message.thumbData.length + " bytes");
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            // A set, so a notification still posted prints only the first time it is seen.
            if (notificationsSeen.add(n)) {
                System.out.println("Notification " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, so the caller's thread still sees it.
            Thread.currentThread().interrupt();
        }
    }
}
