/*
 * Wraps the layout's R.id.teltezo_toolbar Toolbar, finds its title, spinner, like, share, left and
 * right child views, and exposes them for wiring and toggling. Each constructor runs initToolBar
 * first, which stores the toolbar and its child views in fields, and every other method works on
 * those fields. The AppCompatActivity constructor also installs the toolbar as the support action
 * bar, with a custom back indicator in place of the default title.
 */
package com.teltezo.baselibs.core;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltezo.baselibs.R;
import com.teltezo.baselibs.adapter.KToolBarSpinnerAdapter;
import com.teltezo.baselibs.model.KToolBarSpinnerItem;
import com.teltezo.baselibs.ui.view.KToggleImageButton;
import com.teltezo.baselibs.utils.KCallback;
import com.teltezo.baselibs.utils.KUIUtils;

import java.util.List;

/**
 * Toolbar help class.
 */
public class KToolBarHelper {
    private String TAG = KToolBarHelper.class.getSimpleName();
    private Toolbar toolbar;
    private View toolbarLeft;
    private TextView toolbarTitle;
    private Spinner toolbarSpinner;
    private View toolbarRight;
    private View toolbarLike;
    private View toolbarShare;

    public KToolBarHelper(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        // Fails fast with IllegalArgumentException inside initToolBar when the layout has no
        // R.id.teltezo_toolbar view.
        initToolBar((Toolbar) activity.findViewById(R.id.teltezo_toolbar));
    }

    /**
     * Unlike the activity constructors, this one does not check its argument; initToolBar still
     * rejects a view that has no R.id.teltezo_toolbar descendant.
     */
    public KToolBarHelper(View view) {
        initToolBar((Toolbar) view.findViewById(R.id.teltezo_toolbar));
    }

    /**
     * Java picks this overload over the Activity one for any AppCompatActivity argument, so such
     * callers always get the action-bar setup.
     */
    public KToolBarHelper(AppCompatActivity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        // initToolBar must run before setSupportActionBar, because it is what assigns the toolbar
        // field passed there.
        initToolBar((Toolbar) activity.findViewById(R.id.teltezo_toolbar));
        activity.setSupportActionBar(toolbar);
        // The title is hidden here because the toolbar layout supplies its own title TextView.
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.teltezo_toolbar_back);
    }

    /**
     * Each child lookup yields null when the toolbar layout lacks that id, and the methods below
     * use these fields without null checks, so any view they touch must be present.
     */
    public void initToolBar(Toolbar toolbar) {
        if(toolbar == null) {
            throw new IllegalArgumentException("Toolbar R not find");
        }
        this.toolbar = toolbar;
        toolbarTitle = (TextView) toolbar.findViewById(R.id.teltezo_toolbar_title);
        toolbarSpinner = (Spinner) toolbar.findViewById(R.id.teltezo_toolbar_spinner);
        toolbarLike = toolbar.findViewById(R.id.teltezo_toolbar_like);
        toolbarShare = toolbar.findViewById(R.id.teltezo_toolbar_share);
        toolbarRight = toolbar.findViewById(R.id.teltezo_toolbar_right);
        toolbarLeft = toolbar.findViewById(R.id.teltezo_toolbar_left);
    }

    /**
     * The context argument is not used; a null callback leaves the share view clickable but makes
     * each click do nothing.
     */
    public void setShare(Context context, final KCallback<View> callback) {
        toolbarShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSuccess(v);
                }
            }
        });
    }

    public void setLike(Context context, final KCallback<KToggleImageButton> callback) {
        toolbarLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The cast runs only when a callback is set, and it requires the like view to
                    // be a KToggleImageButton, or the click throws ClassCastException.
                    KToggleImageButton buttonView = (KToggleImageButton) v;
                    callback.onSuccess(buttonView);
                }
            }
        });
    }

    /**
     * Each call installs a new adapter in place of the previous one; the adapter is returned so
     * the caller can keep updating the spinner's items.
     */
    public KToolBarSpinnerAdapter setSpinnerAdapter(Context context, List<KToolBarSpinnerItem> list) {
        KToolBarSpinnerAdapter adapter = new KToolBarSpinnerAdapter(context, list);
        toolbarSpinner.setAdapter(adapter);
        return adapter;
    }

    public void toggleVisibilityToolbarSpinner() {
        KUIUtils.toggleVisibility(toolbarSpinner);
    }

    public void toggleVisibilityToolbarTitle() {
        KUIUtils.toggleVisibility(toolbarTitle);
    }

    public void toggleVisibilityToolbarLike() {
        KUIUtils.toggleVisibility(toolbarLike);
    }

    public void toggleVisibilityToolbarShare() {
        KUIUtils.toggleVisibility(toolbarShare);
    }

    public void toggleVisibilityToolbarRight() {
        KUIUtils.toggleVisibility(toolbarRight);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public TextView getToolbarTitle() {
        return toolbarTitle;
    }

    public Spinner getToolbarSpinner() {
        return toolbarSpinner;
    }

    public View getToolbarLike() {
        return toolbarLike;
    }

    public View getToolbarShare() {
        return toolbarShare;
    }

    public View getToolbarRight() {
        return toolbarRight;
    }

    public View getToolbarLeft() {
        return toolbarLeft;
    }

    /**
     * This cast and the one below succeed only when the layout declares the right and left views
     * as TextView subclasses.
     */
    public TextView getToolbarRightText() {
        return (TextView) toolbarRight;
    }

    public TextView getToolbarLeftText() {
        return (TextView) toolbarLeft;
    }
}
