/*
 * Hits use plain keys such as category here, unlike the SDK, whose keys are protocol parameters
 * like &ec.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics SDK's HitBuilders: build gives the hit's fields as a Map.
 */
public class HitBuilders {

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("type", "screenview");
            return hit;
        }
    }

    public static class EventBuilder {

        private final Map<String, String> mHit = new HashMap<String, String>();

        public EventBuilder() {
            mHit.put("type", "event");
        }

        public EventBuilder setCategory(String argCategory) {
            mHit.put("category", argCategory);
            return this;
        }

        public EventBuilder setAction(String argAction) {
            mHit.put("action", argAction);
            return this;
        }

        public EventBuilder setLabel(String argLabel) {
            mHit.put("label", argLabel);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(mHit);
        }
    }
}
