// Stand-in for BluetoothKit (com.inuker.bluetooth:library 1.4, served by no registry), written from the app's callers.
package com.inuker.bluetooth.library.connect.options;

public class BleConnectOptions {
    /** further tries after a failed connect, and after a failed service discovery */
    public final int connectRetry, serviceDiscoverRetry;

    private BleConnectOptions(Builder builder) {
        connectRetry = builder.connectRetry;
        serviceDiscoverRetry = builder.serviceDiscoverRetry;
    }

    public static class Builder {
        private int connectRetry, serviceDiscoverRetry;

        public Builder setConnectRetry(int retry) {
            connectRetry = retry;
            return this;
        }

        public Builder setServiceDiscoverRetry(int retry) {
            serviceDiscoverRetry = retry;
            return this;
        }

        public BleConnectOptions build() {
            return new BleConnectOptions(this);
        }
    }
}
