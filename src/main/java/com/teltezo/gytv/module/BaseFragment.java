package com.teltezo.gytv.module;

import com.teltezo.baselibs.ui.KBaseFragment;

/**
 * Base Fragment
 *
 */
public class BaseFragment extends KBaseFragment {

}
