/*
 * Event carrying one Html5InvokeParameters object. Its parameters must be set before copy runs,
 * because copy reads them to fill another object.
 */
package com.teltezo.newmediabaselibs.module.model.event;

import com.teltezo.newmediabaselibs.module.model.Html5InvokeParameters;

public class OpenPostEvent {
    private Html5InvokeParameters invokeParameters;

    public OpenPostEvent() {
    }

    public OpenPostEvent(Html5InvokeParameters invokeParameters) {
        setInvokeParameters( invokeParameters );
    }

    public Html5InvokeParameters getInvokeParameters() {
        return invokeParameters;
    }

    public void setInvokeParameters(Html5InvokeParameters invokeParameters) {
        this.invokeParameters = invokeParameters;
    }

    /**
     * Writes only id and type into the target; a null target is skipped.
     */
    public void copy( Html5InvokeParameters invokeParameters ){
        if( invokeParameters != null ){
            invokeParameters.setId(this.invokeParameters.getId());
            invokeParameters.setType(this.invokeParameters.getType());
        }
    }
}
