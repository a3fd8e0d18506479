// Stand-in for the analytics delegate behind app.analytics.AnalyticsLogger (v3.tc): a plain
// in-memory store. It records events and bundles, user properties, the current screen and the
// user id, and answers the ids, the event count and the events from what it recorded. Nothing is
// sent anywhere.
package v3;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.analytics.AnalyticsLogger;

public final class tc {

    private static tc instance;

    private final Context context;
    private final String appInstanceId = UUID.randomUUID().toString();
    private final List<Bundle> events = new ArrayList<>();
    private final List<Bundle> bundles = new ArrayList<>();
    /** User properties: key, then property name, then value. */
    private final Map<String, Map<String, Object>> userProperties = new HashMap<>();
    private String category;
    private String action;
    private String label;
    private Bundle defaultParams = new Bundle();
    private AnalyticsLogger logger;
    private String sessionId = UUID.randomUUID().toString();
    private long startedAtMs = SystemClock.elapsedRealtime();
    private String screenName;
    private String screenClass;
    private String userId;

    private tc(Context context) {
        this.context = context;
    }

    /** The process-wide instance. */
    public static synchronized tc a(Context context) {
        if (instance == null) {
            instance = new tc(context.getApplicationContext());
        }
        return instance;
    }

    /** The process-wide instance; the first call that creates it keeps these values as defaults. */
    public static synchronized tc a(Context context, String category, String action, String label, Bundle params) {
        if (instance == null) {
            instance = new tc(context.getApplicationContext());
            instance.category = category;
            instance.action = action;
            instance.label = label;
            instance.defaultParams = params == null ? new Bundle() : new Bundle(params);
        }
        return instance;
    }

    /** The logger over this delegate, always the same one. */
    public synchronized AnalyticsLogger a() {
        if (logger == null) {
            logger = new AnalyticsLogger(this);
        }
        return logger;
    }

    /** Milliseconds since this was created or last reset. */
    public synchronized long d() {
        return SystemClock.elapsedRealtime() - startedAtMs;
    }

    /** Copies of the recorded events whose key equals key and whose value starts with value (null means any). */
    public synchronized List<Bundle> a(String key, String value) {
        List<Bundle> found = new ArrayList<>();
        for (Bundle event : events) {
            if (key != null && !key.equals(event.getString("key"))) continue;
            if (value != null && !value.isEmpty()) {
                String eventValue = event.getString("value");
                if (eventValue == null || !eventValue.startsWith(value)) continue;
            }
            Bundle copy = new Bundle(event);
            Bundle params = event.getBundle("params");
            if (params != null) copy.putBundle("params", new Bundle(params));
            found.add(copy);
        }
        return found;
    }

    /** The user properties under key whose names start with value; "_" names only with includePrivate. */
    public synchronized Map<String, Object> a(String key, String value, boolean includePrivate) {
        Map<String, Object> found = new HashMap<>();
        Map<String, Object> stored = userProperties.get(key);
        if (stored == null) return found;
        for (Map.Entry<String, Object> entry : stored.entrySet()) {
            String name = entry.getKey();
            if (value != null && (name == null || !name.startsWith(value))) continue;
            if (!includePrivate && name != null && name.startsWith("_")) continue;
            found.put(name, entry.getValue());
        }
        return found;
    }

    /** Stores the current screen; a null name or class falls back to the activity's class. */
    public synchronized void a(Activity activity, String screenName, String screenClass) {
        if (activity == null) return;
        this.screenName = screenName != null ? screenName : activity.getClass().getSimpleName();
        this.screenClass = screenClass != null ? screenClass : activity.getClass().getName();
    }

    /** Records a copy of the bundle; with respond, answers it back with the session's ids and event count. */
    public synchronized Bundle a(Bundle bundle, boolean respond) {
        Bundle copy = bundle == null ? new Bundle() : new Bundle(bundle);
        bundles.add(copy);
        if (!respond) return null;
        Bundle response = new Bundle(copy);
        response.putString("session_id", sessionId);
        response.putString("app_instance_id", appInstanceId);
        response.putInt("event_count", events.size());
        return response;
    }

    /** Drops the events and user properties stored under key == value (null: all), starts a new session. */
    public synchronized void a(String value) {
        if (value == null) {
            events.clear();
            userProperties.clear();
        } else {
            for (int i = events.size() - 1; i >= 0; i--) {
                if (value.equals(events.get(i).getString("key"))) events.remove(i);
            }
            userProperties.remove(value);
        }
        sessionId = UUID.randomUUID().toString();
        startedAtMs = SystemClock.elapsedRealtime();
    }

    /** logEvent: records the event with the default params merged in and the user id. */
    public synchronized void b(String key, String value, Bundle bundle) {
        Bundle params = new Bundle(defaultParams);
        if (bundle != null) params.putAll(bundle);
        Bundle event = newEvent(key, value, params);
        event.putString("user_id", userId);
        events.add(event);
    }

    /** setUserProperty: a null extra removes the property. */
    public synchronized void a(String key, String value, Object extra) {
        Map<String, Object> stored = userProperties.get(key);
        if (extra == null) {
            if (stored != null) stored.remove(value);
            return;
        }
        if (stored == null) {
            stored = new HashMap<>();
            userProperties.put(key, stored);
        }
        stored.put(value, extra);
    }

    public synchronized String g() {
        return appInstanceId;
    }

    /** setUserId: events logged through b(key, value, bundle) carry it. */
    public synchronized void b(String userId) {
        this.userId = userId;
    }

    /** recordEvent: records the event as given, without default params or user id. */
    public synchronized void a(String key, String value, Bundle bundle) {
        events.add(newEvent(key, value, bundle == null ? new Bundle() : new Bundle(bundle)));
    }

    /** The number of recorded events with this key (null: all). */
    public synchronized int c(String key) {
        if (key == null) return events.size();
        int count = 0;
        for (Bundle event : events) {
            if (key.equals(event.getString("key"))) count++;
        }
        return count;
    }

    /** The current screen's name, or null. */
    public synchronized String c() {
        return screenName;
    }

    /** Records a copy of the bundle as an event, its key and value taken from the bundle. */
    public synchronized void a(Bundle bundle) {
        events.add(bundle == null ? new Bundle() : new Bundle(bundle));
    }

    /** The label given to the factory, otherwise the app instance id. */
    public synchronized String f() {
        return label != null ? label : appInstanceId;
    }

    public synchronized String e() {
        return sessionId;
    }

    /** The app's version name, or "unknown". */
    public synchronized String b() {
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName != null ? versionName : "unknown";
        } catch (PackageManager.NameNotFoundException e) {
            return "unknown";
        }
    }

    private static Bundle newEvent(String key, String value, Bundle params) {
        Bundle event = new Bundle();
        event.putString("key", key);
        event.putString("value", value);
        event.putBundle("params", params);
        event.putLong("timestamp", System.currentTimeMillis());
        return event;
    }
}
