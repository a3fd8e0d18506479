/*
 * Wraps one tc instance and forwards each instance method to a delegate call, passing the
 * arguments through unchanged and returning whatever the delegate returns. The two static
 * factories do not use this class's constructor. Instead they build the logger through tc's static
 * a overloads followed by an a() call.
 */
package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.Map;

import v3.tc;

public class AnalyticsLogger {

    /**
     * The only state. It is set once in the constructor and read by every instance method.
     */
    private final tc delegate;

    public AnalyticsLogger(tc delegate) {
        this.delegate = delegate;
    }

    public static AnalyticsLogger create(Context context) {
        return tc.a(context).a();
    }

    /**
     * This factory also hands category, action, label and params to the tc.a overload. The plain
     * create passes only the context.
     */
    public static AnalyticsLogger createWithParams(
            Context context, String category, String action, String label, Bundle params) {
        return tc.a(context, category, action, label, params).a();
    }

    public long getDuration() {
        return delegate.d();
    }

    public List<Bundle> getEvents(String key, String value) {
        return delegate.a(key, value);
    }

    public Map<String, Object> getUserProperties(String key, String value, boolean includePrivate) {
        return delegate.a(key, value, includePrivate);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClass) {
        delegate.a(activity, screenName, screenClass);
    }

    /**
     * logBundle and fetchBundle call the same two-argument delegate method and differ only in the
     * flag: false here, true in fetchBundle. This one discards the delegate's return value.
     */
    public void logBundle(Bundle bundle) {
        delegate.a(bundle, false);
    }

    public void reset(String value) {
        delegate.a(value);
    }

    public void logEvent(String key, String value, Bundle bundle) {
        delegate.b(key, value, bundle);
    }

    public void setUserProperty(String key, String value, Object extra) {
        delegate.a(key, value, extra);
    }

    public Bundle fetchBundle(Bundle bundle) {
        return delegate.a(bundle, true);
    }

    public String getAppInstanceId() {
        return delegate.g();
    }

    public void setUserId(String userId) {
        delegate.b(userId);
    }

    /**
     * recordEvent and logEvent take identical arguments but call different delegate methods, a
     * here and b there. Swapping them routes the call to a different method.
     */
    public void recordEvent(String key, String value, Bundle bundle) {
        delegate.a(key, value, bundle);
    }

    public int countEvents(String key) {
        return delegate.c(key);
    }

    public String getCurrentScreen() {
        return delegate.c();
    }

    public void sendBundle(Bundle bundle) {
        delegate.a(bundle);
    }

    public String getClientId() {
        return delegate.f();
    }

    public String getSessionId() {
        return delegate.e();
    }

    public String getAppVersion() {
        return delegate.b();
    }
}
