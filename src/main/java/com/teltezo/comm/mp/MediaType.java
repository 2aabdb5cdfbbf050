/*
 * Integer codes for broad kinds of media; 0 to 3 and 5 name single kinds, 0xef is MT_ANY, and 4 is
 * unassigned.
 */
package com.teltezo.comm.mp;

/**
 * 这个跟具体格式无关.只跟整体的种类有关
 *
 */

public class MediaType {
    public final static int MT_TEXT =			0x0;

    public final static int MT_VIDEO =			0x1;
    public final static int MT_AUDIO =			0x2;
    public final static int MT_IMAGE =			0x3;

    public final static int MT_PAGE =           0x5;

    public final static int MT_ANY =            0xef;

}
