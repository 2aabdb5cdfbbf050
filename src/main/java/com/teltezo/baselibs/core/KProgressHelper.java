/*
 * Shows or hides a ProgressBar that is either looked up by the id teltezo_progress or passed in
 * directly. The constructors that look up the id throw IllegalStateException when it is missing.
 * The ProgressBar constructor does not validate its argument, which is why VISIBLE and GONE do
 * nothing on null.
 */
package com.teltezo.baselibs.core;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.teltezo.baselibs.R;

public class KProgressHelper {

    private ProgressBar mProgressBar;
    public KProgressHelper(Activity activity){
        mProgressBar = (ProgressBar) activity.findViewById(R.id.teltezo_progress);
        validate();
    }
    public KProgressHelper(View view){
        mProgressBar = (ProgressBar) view.findViewById(R.id.teltezo_progress);
        validate();
    }

    public static KProgressHelper with(View view){

        return new KProgressHelper(view);
    }

    public static KProgressHelper with(Activity activity){


        // Searches the decor view, which gives the same lookup as the Activity constructor.
        return new KProgressHelper(activity.getWindow().getDecorView());
    }

    public static KProgressHelper with(ProgressBar progressBar){

        return new KProgressHelper(progressBar);
    }

    private void validate() {
        if (mProgressBar == null) {
          throw new IllegalStateException("ProgressBar is null");
        }
    }

    public KProgressHelper(ProgressBar progressBar){
        // No validation here, so a null bar is accepted and later show and hide calls silently do
        // nothing.
        mProgressBar = progressBar;
    }


    public ProgressBar getProgressBar(){
        return mProgressBar;
    }


    public void VISIBLE(){
        if (mProgressBar!=null){
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public void GONE(){
        if (mProgressBar!=null){
            mProgressBar.setVisibility(View.GONE);
        }
    }
}
