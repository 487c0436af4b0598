// Stand-in for PhotoViewer (com.github.wanglu1209:PhotoViewer, served by no registry), written from the app's callers.
package com.wanglu.photoviewerlibrary;

import android.view.View;

/** Long press on the picture shown. */
public interface OnLongClickListener {
    void onLongClick(View view);
}
