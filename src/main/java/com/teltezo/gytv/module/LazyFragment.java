package com.teltezo.gytv.module;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.teltezo.baselibs.ui.KLazyFragment;

/**
 * Base of the lazily built fragments of this module.
 */
public class LazyFragment extends KLazyFragment {

    /**
     * Sets the arguments (may be null) on the given fragment and returns it.
     */
    public static <T extends Fragment> T newInstance(T fragment, Bundle bundle) {
        // A null bundle leaves any arguments already on the fragment as they are instead of
        // clearing them.
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }
}
