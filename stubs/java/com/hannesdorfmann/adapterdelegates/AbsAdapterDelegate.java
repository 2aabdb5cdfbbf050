// Stand-in for AdapterDelegates 1.x (com.hannesdorfmann.adapterdelegates.AbsAdapterDelegate): an
// AdapterDelegate that keeps the view type it is built with.
package com.hannesdorfmann.adapterdelegates;

public abstract class AbsAdapterDelegate<T> implements AdapterDelegate<T> {

    protected int viewType;

    public AbsAdapterDelegate(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public int getItemViewType() {
        return viewType;
    }
}
