package com.algolia.instantsearch.insights.event;

import java.util.Arrays;

/** Stand-in for Algolia Insights' event objects (see Insights). */
public class EventObjects {
    public static class IDs {
        private final String[] ids;

        public IDs(String... ids) {
            this.ids = ids;
        }

        @Override
        public String toString() {
            return Arrays.toString(ids);
        }
    }
}
