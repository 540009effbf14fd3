package com.ralvarel.dfh3.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.quaviro.sdk.web.WebRequest;
import com.ralvarel.dfh3.HotUpdate;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.MediaStoreStandIn;

/**
 * Runs the app under Robolectric the way Android would: the manifest's application, its launcher
 * activity, then every activity that the app starts, finished ones torn down. It plays the game's
 * side of the Egret bridge and keeps what the app sends to the game. Used by the start (Console)
 * and by the tests.
 */
public final class AppHost {

    /** One message from the app to the game. */
    public static final class Message {
        public final String name;
        public final String payload;

        Message(String name, String payload) {
            this.name = name;
            this.payload = payload;
        }

        @Override
        public String toString() {
            return name + " " + payload;
        }
    }

    /** The app's process-wide state: class, field, the value a new process starts with. */
    private static final Object[][] STATICS = {
            {"com.quaviro.sdk.BingoSdkCore", "instance", null},
            {"com.quaviro.sdk.inner.session.SessionManager", "instance", null},
            {"com.quaviro.sdk.inner.util.DialogManager", "instance", null},
            {"com.quaviro.sdk.inner.util.DialogQueue", "instance", null},
            {"com.quaviro.sdk.web.DownloadManager", "instance", null},
            {"com.quaviro.sdk.worker.OnlineHeartbeatWorker", "instance", null},
            {"com.quaviro.sdk.worker.UnreadMsgSyncWorker", "instance", null},
            {"com.quaviro.sdk.inner.util.PackageUtil", "cacheMap", null},
            {"com.quaviro.sdk.channel.ToutiaoReport", "initialized", false},
            {"com.quaviro.sdk.web.AccountVerifyHelper", "retryCount", 0},
            {"com.quaviro.sdk.web.AccountVerifyHelper", "retryDelayMillis", 5000L},
            {"com.quaviro.sdk.activity.BingoUpdateActivity", "dismissCallback", null},
            {"com.quaviro.sdk.activity.BingoWebPayActivity", "callBack", null},
    };

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<Intent> outside = new ArrayList<>();
    private MessageListener listener;
    private boolean exited;

    public interface MessageListener {
        void onMessage(Message message);
    }

    /** Starts the manifest's launcher activity. */
    public static AppHost launch() {
        AppHost host = new AppHost();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        EgretNativeAndroid.setGameSide((name, payload) -> host.received(name, payload));
        Application app = RuntimeEnvironment.getApplication();
        prepareDevice(app);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        host.start(main);
        host.pump();
        return host;
    }

    /**
     * Ends the app as Android ends its process and starts it again from its launcher on the same
     * device: the app's data and the stand-ins' state stay, its in-memory state is a new process's.
     */
    public AppHost restart() throws Exception {
        dialogs().forEach(Dialog::dismiss);
        for (Activity activity; (activity = top()) != null; pump()) {
            activity.finish();
        }
        endProcess();
        RuntimeEnvironment.getApplication().onCreate();
        return launch();
    }

    /**
     * The app's process ends: the work that it left running (requests, the hot update) ends, what
     * it posted to the main thread is dropped, and its statics take a new process's values.
     */
    public static void endProcess() throws Exception {
        Field field = WebRequest.class.getDeclaredField("client");
        field.setAccessible(true);
        Dispatcher requests = ((OkHttpClient) field.get(null)).dispatcher();
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            boolean updating = Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
                    .anyMatch(frame -> frame.getClassName().equals(HotUpdate.class.getName())));
            if (requests.runningCallsCount() == 0 && !updating) {
                break;
            }
        }
        ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
        for (Object[] entry : STATICS) {
            set(Class.forName((String) entry[0]), null, (String) entry[1], entry[2]);
        }
        // androidx's FileProvider keeps its roots, which are new directories in each test.
        set(FileProvider.class, null, "sCache", new HashMap<>());
        for (String dao : new String[] {"com.quaviro.sdk.db.AccountDao", "com.quaviro.sdk.db.EventLogDao"}) {
            Object instance = Class.forName(dao).getMethod("getInstance").invoke(null);
            instance.getClass().getMethod("close").invoke(instance);
            set(instance.getClass(), instance, "dbHelper", null);
        }
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws IOException {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IOException(type.getName() + "." + name, e);
        }
    }

    /**
     * What a phone has and Robolectric's device lacks: a primary storage volume for the app's
     * external files, and the user's leave for this app to install packages.
     */
    private static void prepareDevice(Application app) {
        File storage = app.getExternalFilesDir(null);
        StorageManager storageManager = app.getSystemService(StorageManager.class);
        if (storageManager.getStorageVolume(storage) == null) {
            shadowOf(storageManager).addStorageVolume(new StorageVolumeBuilder("primary", storage, "storage",
                    Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        }
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    private synchronized void received(String name, String payload) {
        Message m = new Message(name, payload);
        messages.add(m);
        if (listener != null) {
            listener.onMessage(m);
        }
    }

    public synchronized List<Message> messages() {
        return new ArrayList<>(messages);
    }

    /** The payload of the latest message with this name, or null. */
    public synchronized String last(String name) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).name.equals(name)) {
                return messages.get(i).payload;
            }
        }
        return null;
    }

    public synchronized int count(String name) {
        int n = 0;
        for (Message m : messages) {
            if (m.name.equals(name)) {
                n++;
            }
        }
        return n;
    }

    /** Intents the app started that no activity of the app answers (browser, installer...). */
    public List<Intent> outsideIntents() {
        return outside;
    }

    /** True once the app ended its process (System.exit or Process.killProcess). */
    public boolean exited() {
        return exited || ShadowProcess.wasKilled(Process.myPid());
    }

    /** Called by the tests' exit guard when the app calls System.exit. */
    public void markExited() {
        exited = true;
    }

    /** The game's side sends a named message to the app; false when nothing listens to it. */
    public boolean send(String name, String payload) {
        EgretNativeAndroid runtime = EgretNativeAndroid.getCurrent();
        boolean handled = false;
        try {
            handled = runtime != null && runtime.sendToNative(name, payload);
        } catch (SecurityException exit) {
            markExited();
            handled = true;
        }
        pump();
        return handled;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T find(Class<T> type) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (type.isInstance(stack.get(i).get())) {
                return (T) stack.get(i).get();
            }
        }
        return null;
    }

    private void start(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        if (intent.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || info.activityInfo == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
                outside.add(intent);
                return;
            }
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        } else if (!app.getPackageName().equals(intent.getComponent().getPackageName())) {
            outside.add(intent);
            return;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            outside.add(intent);
            return;
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && !below.get().isFinishing()) {
            below.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(controller);
        controller.setup();
        if (below != null && !below.get().isFinishing() && !controller.get().getWindow().isFloating()) {
            below.stop();
        }
    }

    /** Runs what is due on the main thread, starts the activities the app asked for, ends finished ones. */
    public void pump() {
        boolean changed = true;
        int rounds = 0;
        while (changed && rounds++ < 50) {
            changed = false;
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (SecurityException exit) {
                markExited();
            }
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                start(next);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing() || c.get().isDestroyed()) {
                    stack.remove(i);
                    if (!c.get().isDestroyed()) {
                        c.pause().stop().destroy();
                    }
                    changed = true;
                    if (i == stack.size() && !stack.isEmpty()) {
                        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
                        if (!top.get().isFinishing()) {
                            top.restart().resume();
                        }
                    }
                }
            }
        }
    }

    /** Lets background work run, pumping the main thread, until the condition holds or time runs out. */
    public boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            pump();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Lets background work run for a while of real time. */
    public void settle(long millis) {
        waitFor(() -> false, millis);
    }

    /** Moves the app's clock forward, running what falls due. */
    public void advance(long millis) {
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        } catch (SecurityException exit) {
            markExited();
        }
        pump();
    }

    /** Dialogs now showing, oldest first. */
    public List<Dialog> dialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                showing.add(d);
            }
        }
        return showing;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = dialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            roots.add(dialogs.get(i).getWindow().getDecorView());
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    /**
     * The shown view with this id name (or, failing that, this text), searched from the top dialog
     * down to the top activity.
     */
    public View view(String idName) {
        for (boolean byText : new boolean[] {false, true}) {
            for (View root : roots()) {
                View v = find(root, idName, byText);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    private static View find(View v, String key, boolean byText) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (byText ? v instanceof TextView && key.contentEquals(((TextView) v).getText()) : key.equals(idName(v))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), key, byText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID || v.getId() == 0) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Taps a shown view by id name (or text) as a finger would, reaching the clickable view around
     * it, else a link with this text in a shown text; false when none is shown.
     */
    public boolean tap(String idName) {
        View v = view(idName);
        while (v != null && !v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        Runnable click = v != null ? v::performClick : null;
        List<View> roots = roots();
        for (int i = 0; click == null && i < roots.size(); i++) {
            click = link(roots.get(i), idName);
        }
        if (click == null) {
            return false;
        }
        try {
            click.run();
        } catch (SecurityException exit) {
            markExited();
        }
        pump();
        return true;
    }

    /** The click of the link (ClickableSpan) with this text in a shown text view, or null. */
    private static Runnable link(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned) {
            Spanned s = (Spanned) ((TextView) v).getText();
            for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class)) {
                if (text.contentEquals(s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)))) {
                    return () -> span.onClick(v);
                }
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Runnable click = link(((ViewGroup) v).getChildAt(i), text);
            if (click != null) {
                return click;
            }
        }
        return null;
    }

    /**
     * The page in the shown WebView sends a message to the app, as its script would call the
     * JavaScript interface "android" with (action, data). Returns the JavaScript the app then ran in
     * the page ("" for none), or null when no shown page has that interface.
     */
    public String js(int action, String data) {
        List<View> found = new ArrayList<>();
        for (View root : roots()) {
            collect(root, WebView.class, found);
        }
        for (View web : found) {
            Object bridge = shadowOf((WebView) web).getJavascriptInterface("android");
            for (Method m : bridge == null ? new Method[0] : bridge.getClass().getMethods()) {
                if (m.isAnnotationPresent(JavascriptInterface.class)
                        && List.of(m.getParameterTypes()).equals(List.of(int.class, String.class))) {
                    String before = shadowOf((WebView) web).getLastEvaluatedJavascript();
                    try {
                        m.invoke(bridge, action, data);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e.getCause());
                    }
                    pump();
                    String after = shadowOf((WebView) web).getLastEvaluatedJavascript();
                    // Each script is a new string, so an unchanged reference means none ran.
                    return after == null || after == before ? "" : after;
                }
            }
        }
        return null;
    }

    private static void collect(View v, Class<?> type, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(v)) {
            out.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), type, out);
        }
    }

    /** Types text into a shown text field by id name. */
    public boolean type(String idName, String text) {
        View v = view(idName);
        if (!(v instanceof TextView)) {
            return false;
        }
        ((TextView) v).setText(text);
        pump();
        return true;
    }

    /** The back key, to the top dialog if one shows, else to the top activity. */
    public void back() {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        List<Dialog> dialogs = dialogs();
        try {
            if (!dialogs.isEmpty()) {
                Dialog d = dialogs.get(dialogs.size() - 1);
                d.dispatchKeyEvent(down);
                d.dispatchKeyEvent(up);
            } else if (top() != null) {
                top().dispatchKeyEvent(down);
                top().dispatchKeyEvent(up);
            }
        } catch (SecurityException exit) {
            markExited();
        }
        pump();
    }

    /** The top activity and the showing dialogs, each view with its id name, class, text and visibility. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        sb.append("activity: ").append(top() == null ? "none" : top().getClass().getName()).append('\n');
        if (top() != null) {
            dump(top().getWindow().getDecorView(), 1, sb);
        }
        for (Dialog d : dialogs()) {
            sb.append("dialog: ").append(d.getClass().getName()).append('\n');
            dump(d.getWindow().getDecorView(), 1, sb);
        }
        return sb.toString();
    }

    private static void dump(View v, int depth, StringBuilder sb) {
        String id = idName(v);
        CharSequence text = null;
        if (v instanceof EditText) {
            text = ((EditText) v).getText();
            if (text.length() == 0 && ((EditText) v).getHint() != null) {
                text = "hint: " + ((EditText) v).getHint();
            }
        } else if (v instanceof TextView) {
            text = ((TextView) v).getText();
        } else if (v instanceof WebView) {
            text = "url: " + ((WebView) v).getUrl();
        }
        if (id != null || text != null && text.length() > 0 || v instanceof WebView) {
            for (int i = 0; i < depth; i++) {
                sb.append("  ");
            }
            sb.append(id == null ? "-" : id).append(' ').append(v.getClass().getSimpleName());
            if (text != null && text.length() > 0) {
                sb.append(" \"").append(text.toString().replace("\n", "\\n")).append('"');
            }
            if (text instanceof Spanned) {
                Spanned s = (Spanned) text;
                for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class)) {
                    sb.append(" [link \"").append(s.subSequence(s.getSpanStart(span), s.getSpanEnd(span))).append("\"]");
                }
            }
            sb.append(v.getVisibility() == View.VISIBLE ? "" : v.getVisibility() == View.INVISIBLE ? " (invisible)" : " (gone)");
            sb.append('\n');
        }
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1, sb);
            }
        }
    }
}
