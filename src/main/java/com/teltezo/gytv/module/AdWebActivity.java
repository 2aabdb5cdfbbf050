/*
 * Shows an ad's web page and sends the user on to the main screen when they back out of it. The
 * static start method puts the ad item in the intent under "ad". Back presses go to the inherited
 * web delegate, and its success callback opens MainActivity and closes this screen.
 */
package com.teltezo.gytv.module;

import android.content.Context;
import android.content.Intent;

import com.teltezo.baselibs.utils.KCallback;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.newmediabaselibs.module.model.AdMediaItem;
import com.teltezo.newmediabaselibs.module.ui.AdPostInfoModuleActivity;

/**
 * Ad WebActivity
 */
public class AdWebActivity extends AdPostInfoModuleActivity {

    /**
     * 启动广告页Activity
     * @param context
     * @param adMediaItem
     */
    public static void start(Context context, AdMediaItem adMediaItem) {
        Intent intent = new Intent(context, AdWebActivity.class);
        intent.putExtra("ad", adMediaItem);
        // The new-task flag lets this activity be started from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        getWebDelegate().onBackPressed(new KCallback<Void>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onSuccess(Void aVoid) {
                // Only the success callback leaves this screen. The other callbacks are empty and
                // the base back handling is never called, so an error leaves the ad page open.
                startActivity(new Intent(AdWebActivity.this, MainActivity.class));
                finish();
            }

            @Override
            public void onError(KSystemException e) {

            }

            @Override
            public void onPostExecute() {

            }

            @Override
            public void onFinish() {

            }
        });
    }

}
