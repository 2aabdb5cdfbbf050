// Stand-in for Mugen (com.mugen.Mugen): builds the load-more watcher for a list; it watches once
// start() is called.
package com.mugen;

import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;

import com.mugen.attachers.AbsListViewAttacher;
import com.mugen.attachers.RecyclerViewAttacher;

public class Mugen {

    public static RecyclerViewAttacher with(RecyclerView recyclerView, MugenCallbacks callbacks) {
        return new RecyclerViewAttacher(recyclerView, callbacks);
    }

    public static AbsListViewAttacher with(AbsListView absListView, MugenCallbacks callbacks) {
        return new AbsListViewAttacher(absListView, callbacks);
    }
}
