/*
 * Fills the shared single-choice alarm list with alarm sounds, titling each row with the sound's
 * title; the Handler argument is not passed to the base class, and selection logic comes entirely
 * from the base adapter.
 */
package com.teltezo.gytv.adapter;

import android.content.Context;
import android.os.Handler;

import com.teltezo.gytv.bean.ExAlarmSound;

import java.util.List;

/**
 * 闹铃声单选列表适配器，选中状态按位置保存在 states 中
 */
public class ExAlarmSoundAdapter extends ExAlarmCheckAdapter<ExAlarmSound> {

    public ExAlarmSoundAdapter(Context context, List<ExAlarmSound> list, Handler handler, List<Boolean> states) {
        super(context, list, states);
    }

    @Override
    protected String getTitle(ExAlarmSound item) {
        return item.getTitle();
    }
}
