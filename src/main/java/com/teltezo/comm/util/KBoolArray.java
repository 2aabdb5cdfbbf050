/*
 * A fixed-size boolean array whose elements can be changed in place, with helpers that OR or AND
 * all of its elements together.
 */
package com.teltezo.comm.util;

/**
 * KBoolArray.java
 * 自己实现的boolean数组，支持动态修改某个位置的值
 */
public class KBoolArray {
    private boolean[] mBools;

    /**
     * Copies the arguments element by element, so the size is fixed from here on and later changes
     * to a passed array don't reach this object.
     */
    public KBoolArray(boolean... args) {
        mBools = new boolean[args.length];

        for (int i = 0; i < args.length; ++i) {
            mBools[i] = args[i];
        }
    }

    /**
     * Returns this so calls chain: new KBoolArray(false, false).set(1, true).getOr() gives true.
     */
    public KBoolArray set(int position, boolean b) {
        mBools[position] = b;
        return this;
    }

    public boolean get(int position) {
        return mBools[position];
    }

    public boolean getOr() {
        boolean result = false;

        for (boolean b : mBools) {
            if (b) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * An empty array gives true here, while getOr gives false.
     */
    public boolean getAnd() {
        boolean result = false;

        for (boolean b : mBools) {
            if (!b) {
                return result;
            }
        }

        return true;
    }

}
