/* Stand-in for React Native (the host runtime needs a device): only the members this project calls. */
package com.facebook.react.common;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    public static <K, V> Map<K, V> of(Object... keysAndValues) {
        Builder<K, V> builder = builder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            builder.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return builder.build();
    }

    public static <K, V> Builder<K, V> builder() {
        return new Builder<>();
    }

    public static class Builder<K, V> {
        private final Map<K, V> map = new HashMap<>();

        @SuppressWarnings("unchecked")
        public Builder<K, V> put(Object key, Object value) {
            map.put((K) key, (V) value);
            return this;
        }

        /**
         * Hands back the live map, so later puts still change it; React Native's builder refuses
         * puts after build.
         */
        public Map<K, V> build() {
            return map;
        }
    }
}
