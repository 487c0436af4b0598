// Stand-in for BluetoothKit (com.inuker.bluetooth:library 1.4, served by no registry), written from the app's callers.
package com.inuker.bluetooth.library.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Scan passes run one after another, each for its duration in ms. */
public class SearchRequest {
    public static class Task {
        public final boolean classic;
        public final int duration;

        Task(boolean classic, int duration) {
            this.classic = classic;
            this.duration = duration;
        }
    }

    public final List<Task> tasks;

    private SearchRequest(List<Task> tasks) {
        this.tasks = Collections.unmodifiableList(tasks);
    }

    public static class Builder {
        private final List<Task> tasks = new ArrayList<>();

        public Builder searchBluetoothLeDevice(int duration, int times) {
            return add(false, duration, times);
        }

        public Builder searchBluetoothClassicDevice(int duration, int times) {
            return add(true, duration, times);
        }

        private Builder add(boolean classic, int duration, int times) {
            for (int i = 0; i < times; i++) {
                tasks.add(new Task(classic, duration));
            }
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(new ArrayList<>(tasks));
        }
    }
}
