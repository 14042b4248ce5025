// Stand-in for the Kochava tracker SDK (com.kochava.base.Tracker), which no registry here serves.
// It sends nothing anywhere: configure() keeps the app GUID and sendEvent() writes each event to
// the log (tag "KochavaTracker"); events sent before configure() are dropped, as the SDK does.
package com.kochava.base;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class Tracker {
    private static final String TAG = "KochavaTracker";
    private static String appGuid;

    public static void configure(Configuration configuration) {
        appGuid = configuration.appGuid;
        Log.i(TAG, "configure appGuid=" + appGuid);
    }

    public static void sendEvent(Event event) {
        if (appGuid == null) {
            Log.w(TAG, "sendEvent before configure, dropped: " + event);
            return;
        }
        Log.i(TAG, "sendEvent " + event);
    }

    public static final class Configuration {
        private final Context context;
        private String appGuid;
        private int logLevel;

        public Configuration(Context context) {
            this.context = context;
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        /**
         * The level is stored but nothing here reads it, so logging does not change; in the SDK it
         * sets how much the tracker logs.
         */
        public Configuration setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }
    }

    public static final class Event {
        private final JSONObject data = new JSONObject();

        public Event(int eventType) {
            put("type", eventType);
        }

        public Event(String eventName) {
            put("name", eventName);
        }

        public Event setName(String name) {
            return put("name", name);
        }

        public Event setPrice(double price) {
            return put("price", price);
        }

        public Event setCurrency(String currency) {
            return put("currency", currency);
        }

        public Event setContentId(String contentId) {
            return put("content_id", contentId);
        }

        public Event setUserId(String userId) {
            return put("user_id", userId);
        }

        public Event setContentType(String contentType) {
            return put("content_type", contentType);
        }

        public Event setDescription(String description) {
            return put("description", description);
        }

        public Event setAdType(String adType) {
            return put("ad_type", adType);
        }

        public Event setAdPlacement(String adPlacement) {
            return put("placement", adPlacement);
        }

        private Event put(String key, Object value) {
            try {
                data.put(key, value);
            } catch (JSONException e) {
                Log.w(TAG, e);
            }
            return this;
        }

        @Override
        public String toString() {
            return data.toString();
        }
    }
}
