package com.jy.lock.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.jy.lock.Module;
import com.pelvobex.utils.LockUtils;
import com.pelvobex.utils.blueutil.LockUtilBLE;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniSDKInstance;
import stubs.lock.HodLockStandIn;
import stubs.server.IdCardServer;

/**
 * Does the uni-app host's part for com.jy.lock.Module under Robolectric: opens an Activity on a
 * phone with Bluetooth on, powers up the stand-in lock (stubs/lock.json) and starts the stand-in
 * ID-card server (stubs/idcard.json, on 127.0.0.1:9000), creates the Module,
 * then calls its @UniJSMethod methods one line of a calls file at a time ("method argument", the
 * argument as JSON text or a plain string), letting the main looper run until things settle, and
 * prints every global event, callback and return value.
 *
 * <pre>mvn -q -DskipTests -Dcalls=example/calls.txt test</pre>
 */
public class UniAppHost {
    /** Run from the repository root unless told otherwise (-Drepo=DIR). */
    static final File REPO = new File(System.getProperty("repo", "."));
    /** Where the example's ID-card server stand-in listens; the calls file gives it as SERVER_PORT. */
    static final int EXAMPLE_SERVER_PORT = 9000;

    public final List<String> events = new ArrayList<>();
    public final Module module = new Module();
    public final HodLockStandIn lock;
    public final IdCardServer server;
    private final Activity activity;

    /** The ID-card server stand-in listens on 127.0.0.1 at serverPort (0: any free port). */
    public UniAppHost(int serverPort) throws Exception {
        // Each host is a fresh start of the app, with no lock utilities left from an earlier one.
        LockUtilBLE.mLockUtilBle = null;
        LockUtils.mLockUtil = null;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        lock = HodLockStandIn.load(new File(REPO, "stubs/lock.json"));
        lock.start(app);
        server = new IdCardServer(serverPort, new File(REPO, "stubs/idcard.json"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UniSDKInstance instance = new UniSDKInstance(activity,
                (name, params) -> record("event " + name + " " + json(params)));
        module.mUniSDKInstance = instance;
        module.mWXSDKInstance = instance;
    }

    /** Calls the module's @UniJSMethod of that name as uni-app's bridge does; returns its value. */
    public Object call(String method, String argument) throws Exception {
        for (Method m : Module.class.getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(UniJSMethod.class)) {
                Class<?>[] types = m.getParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    if (types[i] == UniJSCallback.class) {
                        args[i] = (UniJSCallback) data -> record("callback " + method + " " + json(data));
                    } else if (types[i] == JSONObject.class) {
                        args[i] = argument.isEmpty() ? new JSONObject() : JSON.parseObject(argument);
                    } else {
                        args[i] = argument;
                    }
                }
                Object value = null;
                try {
                    value = m.invoke(module, args);
                    if (m.getReturnType() != void.class) {
                        record("return " + method + " " + json(value));
                    }
                } catch (InvocationTargetException e) {
                    // The bridge reports a method that throws and goes on with the next call.
                    record("exception " + method + " " + e.getCause());
                }
                settle();
                return value;
            }
        }
        throw new NoSuchMethodException(method);
    }

    /** Runs the main looper until no task is due or running and nothing was heard for a while. */
    public void settle() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long start = System.nanoTime();
        long quietSince = start;
        int heard = events.size();
        while (System.nanoTime() - start < 90_000_000_000L) {
            looper.idleFor(java.time.Duration.ofMillis(5));
            Thread.sleep(5);
            synchronized (events) {
                if (events.size() != heard) {
                    heard = events.size();
                    quietSince = System.nanoTime();
                }
            }
            boolean busy = tasks.getActiveCount() > 0 || !looper.isIdle()
                    || looper.getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis();
            if (!busy && System.nanoTime() - quietSince > 300_000_000L) {
                return;
            }
        }
    }

    private void record(String line) {
        synchronized (events) {
            events.add(line);
        }
        System.out.println(line);
    }

    private static String json(Object o) {
        return JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect);
    }

    /** On the phone, SystemClock.sleep really sleeps; Robolectric's clock only moves on. */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class SleepingSystemClock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            ShadowPausedSystemClock.sleep(millis);
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The run itself, inside Robolectric's Android. */
    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = SleepingSystemClock.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            UniAppHost host = new UniAppHost(EXAMPLE_SERVER_PORT);
            for (String line : Files.readAllLines(new File(System.getProperty("calls")).toPath(), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                int space = line.indexOf(' ');
                String method = space < 0 ? line : line.substring(0, space);
                String argument = space < 0 ? "" : line.substring(space + 1).trim();
                System.out.println("> " + line);
                host.call(method, argument);
            }
            host.lock.stop();
            host.server.stop();
        }
    }

    public static void main(String[] args) {
        System.setProperty("calls", args[0]);
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
