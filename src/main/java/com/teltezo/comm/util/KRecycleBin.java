/*
 * Pool of reusable views kept in a list whose taken entries become null slots instead of being
 * removed. pop returns the first non-null view, or null when none is stored, and push refills the
 * first null slot before growing the list.
 */
package com.teltezo.comm.util;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 回收 view 以便重用
 *
 * @param <E>
 */
public class KRecycleBin<E extends View> {
    private List<E> mRecycled = new ArrayList<E>();

    public void clear() {
        mRecycled.clear();
    }

    public E pop() {
        E view = null;
        for (int i = 0; i < mRecycled.size(); i++) {
            if (null != mRecycled.get(i)) {
                view = mRecycled.get(i);
                mRecycled.set(i, null);
                break;
            }
        }
        return view;
    }

    public void push(E entry) {
        for (int i = 0; i < mRecycled.size(); i++) {
            if (null == mRecycled.get(i)) {
                mRecycled.set(i, entry);
                return;
            }
        }
        mRecycled.add(entry);
    }
}
