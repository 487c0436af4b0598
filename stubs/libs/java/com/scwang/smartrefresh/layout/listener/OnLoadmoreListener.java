// Stand-in for SmartRefreshLayout 1.0 (com.scwang.smartrefresh:SmartRefreshLayout, served by no registry), written from the app's callers.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadmoreListener {
    void onLoadmore(RefreshLayout refreshlayout);
}
