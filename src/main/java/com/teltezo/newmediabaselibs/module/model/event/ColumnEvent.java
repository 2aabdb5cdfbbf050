package com.teltezo.newmediabaselibs.module.model.event;

import com.teltezo.newmediabaselibs.module.model.Column;

/**
 * Event that carries the column a list item click selected.
 */
public class ColumnEvent {
    private Column column;

    /**
     * The no-argument constructor leaves column null, so readers of the event must allow for that.
     */
    public ColumnEvent() {
    }

    public ColumnEvent(Column column) {
        this.column = column;
    }

    public Column getColumn() {
        return column;
    }

    public void setColumn(Column column) {
        this.column = column;
    }
}
