/*
 * Shows one KLanternSlides banner as an image, with an optional title taken from its name.
 * newInstance puts the banner into the fragment's arguments, so it survives fragment recreation.
 * onCreateView reads it back, loads the image at a fixed pixel size and posts the banner through
 * KLanternSlidesHelper when the image is tapped.
 */
package com.teltezo.baselibs.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltezo.baselibs.KCommon;
import com.teltezo.baselibs.R;
import com.teltezo.baselibs.core.KLanternSlidesHelper;
import com.teltezo.baselibs.model.KLanternSlides;
import com.teltezo.baselibs.utils.KPicassoUtils;

public class KLanternSlidesFragment extends KBaseFragment {
    private static final String KEY_CONTENT = "BannerFragment:Banner";

    /**
     * The banner is stored as a Serializable under KEY_CONTENT, which is the only key onCreateView
     * reads back.
     */
    public static Fragment newInstance(KLanternSlides banner) {
        KLanternSlidesFragment fragment = new KLanternSlidesFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_CONTENT, banner);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);

        setContentView(R.layout.teltezo_module_view_lantern_slides_item);

        // The fragment must be created through newInstance; with no arguments, getArguments()
        // returns null and this line throws.
        final KLanternSlides banner = (KLanternSlides) getArguments().getSerializable(KEY_CONTENT);

        ImageView imageView = (ImageView) findViewById(R.id.teltezo_lantern_slides_item_image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click posts whatever banner was stored, even when it is null, because the
                // null check below covers only the image and title.
                KLanternSlidesHelper.post(banner);
            }
        });
        TextView title = (TextView) findViewById(R.id.teltezo_lantern_slides_item_title);

        if (banner != null) {
            KPicassoUtils.get()
                    .placeImage(banner.getUrl())
                    .resize(KCommon.dp500ToPx, KCommon.dp400ToPx)
                    .into(imageView);
            // The title view is optional in the layout, and the name is applied only when it is
            // non-empty, so an empty name leaves the layout's default text.
            if (title != null && !TextUtils.isEmpty(banner.getName())) {
                title.setText(banner.getName());
            }
        }
    }
}
