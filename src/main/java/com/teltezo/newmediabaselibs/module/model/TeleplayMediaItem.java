/*
 * Media item that carries a list of Teleplay entries on top of the base media fields. The list is
 * kept as given and may be null.
 */
package com.teltezo.newmediabaselibs.module.model;

import java.io.Serializable;
import java.util.List;

public class TeleplayMediaItem extends BaseMediaItem implements Serializable{
    private List<Teleplay> teleplays;

    public List<Teleplay> getTeleplays() {
        return teleplays;
    }

    public void setTeleplays(List<Teleplay> teleplays) {
        this.teleplays = teleplays;
    }
}
