// Stand-in for Mugen (com.mugen.MugenCallbacks): what a list's load-more watcher asks and calls.
package com.mugen;

public interface MugenCallbacks {
    void onLoadMore();

    boolean isLoading();

    boolean hasLoadedAllItems();
}
