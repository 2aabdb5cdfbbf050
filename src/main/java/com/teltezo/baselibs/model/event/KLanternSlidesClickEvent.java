/*
 * Carries one KLanternSlides banner as a mutable event payload, which its setter can replace after
 * construction.
 */
package com.teltezo.baselibs.model.event;

import com.teltezo.baselibs.model.KLanternSlides;

public class KLanternSlidesClickEvent {

    private KLanternSlides banner;

    public KLanternSlidesClickEvent(KLanternSlides banner) {
        this.banner = banner;
    }

    public KLanternSlides getBanner() {
        return banner;
    }

    public void setBanner(KLanternSlides banner) {
        this.banner = banner;
    }
}
