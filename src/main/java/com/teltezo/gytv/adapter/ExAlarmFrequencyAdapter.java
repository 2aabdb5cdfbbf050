/*
 * Fills the shared single-choice alarm list with channels, titling each row with the channel's
 * name; checking and selection come entirely from the base adapter.
 */
package com.teltezo.gytv.adapter;

import android.content.Context;

import com.teltezo.gytv.bean.ExChannel;

import java.util.List;

/**
 * 闹钟播放电台（频道）单选列表适配器，选中状态按位置保存在 states 中
 */
public class ExAlarmFrequencyAdapter extends ExAlarmCheckAdapter<ExChannel> {

    public ExAlarmFrequencyAdapter(Context context, List<ExChannel> list, List<Boolean> states) {
        super(context, list, states);
    }

    @Override
    protected String getTitle(ExChannel item) {
        return item.getName();
    }
}
