// Stand-in for BluetoothKit (com.inuker.bluetooth:library 1.4, served by no registry), written from the app's callers.
package com.inuker.bluetooth.library.search.response;

import com.inuker.bluetooth.library.search.SearchResult;

/** Called on the main thread. A search ends with onSearchStopped (all passes done) or onSearchCanceled (stopped early). */
public interface SearchResponse {
    void onSearchStarted();

    void onDeviceFounded(SearchResult device);

    void onSearchStopped();

    void onSearchCanceled();
}
