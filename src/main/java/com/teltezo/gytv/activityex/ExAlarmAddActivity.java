/*
 * Builds or edits one alarm: two wheels pick the hour and minute, three rows open picker screens
 * for the sound, the channel and the repeat cycle, and the save button stores the alarm and
 * schedules it. onCreate runs init, which reads an optional "editor" ExAlarm extra and fills
 * alarmSound, channel and strCircle, then action to attach the click listeners, then initWheel.
 * Picker screens hand their choice back through onActivityResult, which is keyed on the result
 * code and overwrites those same three fields. On save, the fields plus currentTime, which the
 * wheel listener keeps as text, go into an ExAlarm that is inserted or updated through ExAlarmDao
 * and passed to ExAlarmUtil with that time on today's date.
 */
package com.teltezo.gytv.activityex;

import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.R;
import com.teltezo.gytv.bean.ExAlarm;
import com.teltezo.gytv.bean.ExAlarmSound;
import com.teltezo.gytv.bean.ExChannel;
import com.teltezo.gytv.db.ExAlarmDao;
import com.teltezo.gytv.util.ExAlarmUtil;
import com.teltezo.gytv.util.ExTools;
import com.teltezo.gytv.view.wheel.ExAbstractWheel;
import com.teltezo.gytv.view.wheel.ExOnWheelChangedListener;
import com.teltezo.gytv.view.wheel.adapter.ExNumericWheelAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ExAlarmAddActivity extends ExBaseActivity {
    private TextView tvTitle;
    private TextView tvRight;
    private RelativeLayout relBack;

    /**
     * Request codes given to openActivity: INT_ALARM opens the sound list, INT_SOUND the channel
     * list and INT_CIRCLE the cycle screen; onActivityResult switches on the result code, so these
     * values are not read back there.
     */
    public static final int INT_ALARM = 1;
    public static final int INT_SOUND = 2;
    public static final int INT_CIRCLE = 3;
    private Context context;

    // alarmType = 0电台， =1 电视
    public int alarmType;

    private RelativeLayout rel_alarm, rel_radio, rel_circle;
    private TextView tv_radio, tv_alarm, tv_circle;
    private ExAlarmSound alarmSound;
    private ExChannel channel;

    /**
     * Set by init from whether the "editor" extra is present; on save it decides between inserting
     * a new row and updating the existing one.
     */
    public boolean isEditor = false;

    // 闹铃周期
    private String strCircle = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.ex_layout_alarm_add);

        // init must run before action because the listeners are attached to views that init looks
        // up; initWheel runs last and presets the wheels to the current time.
        init();
        action();
        initWheel();
    }

    private void action() {
        relBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rel_alarm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                if (alarmSound != null)
                    b.putSerializable("data", alarmSound);
                // The current sound is passed along when there is one; a returned sound is read in
                // onActivityResult under result code 2.
                openActivity(ExAlarmSoundListActivity.class, b, INT_ALARM);
            }
        });

        rel_radio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                // "type" is only put when a channel exists; without it the frequency screen's
                // getInt yields 0 and it lists radio channels.
                if (channel != null) {
                    b.putSerializable("data", channel);
                    b.putInt("type", alarmType);
                }

                openActivity(ExAlarmFrequencyActivity.class, b, INT_SOUND);
            }
        });

        rel_circle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                // Sends the current cycle code, which is "0" for a new alarm.
                if (strCircle != null)
                    b.putSerializable("data", strCircle);
                openActivity(ExAlarmCircleActivity.class, b, INT_CIRCLE);
            }
        });

        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断是否选择播放电台
                if (!ExTools.isNotNull(tv_radio.getText().toString())) {
                    ExTools.showToast(ExAlarmAddActivity.this, "亲,还没选择播放电台");
                    return;
                }

                // 判断闹铃播放周期
                if (!ExTools.isNotNull(tv_circle.getText().toString())) {
                    ExTools.showToast(ExAlarmAddActivity.this, "亲,还没选择周期");
                    return;
                }

                // Copies the fields chosen on this screen into a fresh alarm; channel and sound
                // values are only copied when those objects exist.
                ExAlarm alarm = new ExAlarm();
                if (channel != null) {
                    alarm.setLive_hls(channel.getLive_hls());
                    alarm.setTitle(channel.getName());
                }
                alarm.setAlarmType(ExAlarmAddActivity.this.alarmType);
                if (alarmSound != null) {
                    alarm.setSoundName(alarmSound.getTitle());
                    alarm.setSound(alarmSound.getUrl());
                }

                alarm.setAlarmTime(currentTime);
                // This replaces the channel name set above, so the stored title is the time text,
                // for example "7:05".
                alarm.setTitle(currentTime);
                alarm.setCircle(strCircle);
                alarm.setStatus(0);
                alarm.setUserId(ExAPPlication.getApplication().getUser_2()
                        .getUser_id());
                alarm.setAlarmType(alarmType);

                // 添加到本地数据库，编辑时更新原闹钟
                int _id = isEditor ? (int) ((ExAlarm) getIntent().getSerializableExtra("editor")).get_id()
                        : ExAlarmDao.getInstance(context).addAndGetId(alarm);

                // In edit mode the id comes from the "editor" extra and the existing row is
                // updated; otherwise addAndGetId inserts the row and its returned id is used, so
                // the scheduled alarm is given the same id as the stored row.
                alarm.set_id(_id);
                if (isEditor) {
                    ExAlarmDao.getInstance(context).update(alarm);
                }

                ExAlarmUtil alarmUtil = new ExAlarmUtil(context);

                try {
                    // Only hour and minute are taken from the parsed text; the calendar keeps
                    // today's date and the current seconds and milliseconds, so "7:05" saved at
                    // 21:30:12 gives today at 07:05:12.
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                    Date dNow = format.parse(currentTime);
                    Calendar calendar = Calendar.getInstance();

                    calendar.set(Calendar.HOUR_OF_DAY, dNow.getHours());
                    calendar.set(Calendar.MINUTE, dNow.getMinutes());
                    alarmUtil.set(calendar.getTimeInMillis(), _id, alarm);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The screen closes after saving even if parsing failed and nothing was scheduled.
                finish();
            }
        });
    }

    private void init() {
        relBack = (RelativeLayout) findViewById(R.id.backLayout);
        tvTitle = (TextView) findViewById(R.id.titile);
        tvRight = (TextView) findViewById(R.id.rightTV);

        tvTitle.setText("新建闹钟");
        tvRight.setText("保存");

        tv_alarm = (TextView) findViewById(R.id.tv_alarm);
        tv_radio = (TextView) findViewById(R.id.tv_radio);
        tv_circle = (TextView) findViewById(R.id.tv_circle);

        rel_alarm = (RelativeLayout) findViewById(R.id.rel_sound);
        rel_radio = (RelativeLayout) findViewById(R.id.rel_radio);
        rel_circle = (RelativeLayout) findViewById(R.id.rel_circle);

        // 判断是否是编辑
        ExAlarm exAlarm = (ExAlarm) getIntent()
                .getSerializableExtra("editor");
        // The "editor" extra both switches on edit mode and supplies the values to start from.
        if (exAlarm == null) {
            isEditor = false;
            // 设置默认ui
            setDefaultUi(null);
        } else {
            isEditor = true;
            setDefaultUi(exAlarm);
        }

    }

    /**
     * For a new alarm, picks the device's alarm tone, clears the channel and sets cycle "0"; for
     * an existing one, copies its sound, cycle and channel into alarmSound, strCircle and channel,
     * so saving without changes writes them back.
     */
    public void setDefaultUi(ExAlarm exAlarm) {
        if (exAlarm == null) {
            // 闹钟
            try {
                alarmSound = new ExAlarmSound();
                alarmSound.setTitle("默认铃声");
                // getActualDefaultRingtoneUri may return null when no default alarm tone is set;
                // the system's default alarm alias is used then.
                android.net.Uri defaultUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM);
                alarmSound.setUrl((defaultUri != null ? defaultUri : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)).toString());
                strCircle = "0";
                // 电台
                channel = null;
                // Only the sound and cycle labels are filled; the channel label stays empty until
                // a channel is returned.
                setUi(null, "默认铃声", strCircle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // 闹钟
            alarmSound = new ExAlarmSound();
            alarmSound.setTitle(exAlarm.getShowName());
            alarmSound.setUrl(exAlarm.getSound());

            // 播放周期
            strCircle = exAlarm.getCircle();

            // 电台
            channel = new ExChannel();
            channel.setLive_hls(exAlarm.getLive_hls());
            channel.setName(exAlarm.getTitle());

            setUi(null, "默认铃声", strCircle);
        }
    }

    /**
     * A null argument leaves its label unchanged, so callers can update one label at a time; the
     * cycle code is turned into display text by ExTools.showCircleTextView.
     */
    public void setUi(String radio, String str_alarm, String circle) {
        if (str_alarm != null) {
            tv_alarm.setText(str_alarm);
        }

        if (radio != null) {
            tv_radio.setText(radio);
        }

        if (circle != null) {
            tv_circle.setText(ExTools.showCircleTextView(circle));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Dispatches on the result code set by the picker, not on requestCode: 1 carries
        // "channel", 2 "sound" and 3 "circle". data is read without a null check, so a picker
        // finishing with one of these codes has to attach an Intent.
        switch (resultCode) {
            case 1:
                // A null channel, meaning none was selected, still overwrites the field but leaves
                // the label as it was.
                channel = (ExChannel) data.getSerializableExtra("channel");
                if (channel != null) {
                    setUi(channel.getName(), null, null);
                }
                break;
            case 2:
                alarmSound = (ExAlarmSound) data.getSerializableExtra("sound");

                if (alarmSound != null) {
                    setUi(null, alarmSound.getTitle(), null);
                }
                break;
            case 3:
                // A null or empty cycle falls back to "0" and leaves the label unchanged.
                strCircle = (String) data.getSerializableExtra("circle");
                // 判断得到的播放周期是否为NULL
                if (ExTools.isNotNull(strCircle))
                    setUi(null, null, strCircle);
                else {
                    // 判断是否选择周期
                    strCircle = "0";
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Filled only by the wheel listener: an unpadded hour and a two-digit minute, so hour 7 and
     * minute 5 give "7:05", the "HH:mm" pattern used on save accepts that form.
     */
    String currentTime;
    private boolean timeChanged = false;
    private boolean timeScrolled = false;

    ExAbstractWheel hours, mins;

    // Time changed
    ExOnWheelChangedListener listener = new ExOnWheelChangedListener() {
        // Reads both wheels whatever wheel moved, so one listener serves both and currentTime
        // always reflects the full selection.
        public void onChanged(ExAbstractWheel wheel, int oldValue, int newValue) {
            int min = mins.getCurrentItem();
            String strMin = null;
            if (min >= 0 && min < 10) {
                strMin = "0" + min;
            } else {
                strMin = String.valueOf(min);
            }

            currentTime = String.valueOf(hours.getCurrentItem()) + ":" + strMin;
        }
    };

    private void initWheel() {
        // Hours
        hours = (ExAbstractWheel) findViewById(R.id.hour);
        // Hours run 0 to 23 and minutes 0 to 59; the listener uses the current item index directly
        // as the number, which matches ranges that start at 0.
        ExNumericWheelAdapter hourAdapter = new ExNumericWheelAdapter(this, 0, 23, "%02d");
        hourAdapter.setItemResource(R.layout.wheel_text_centered_left);
        hourAdapter.setItemTextResource(R.id.text);
        hours.setViewAdapter(hourAdapter);
        hours.setLabelLoc("时", "left");
        // Cyclic wheels wrap, so scrolling past 23 continues at 0 and past 59 at 0.
        hours.setCyclic(true);
        hours.addChangingListener(listener);

        // Mins
        mins = (ExAbstractWheel) findViewById(R.id.mins);
        ExNumericWheelAdapter minAdapter = new ExNumericWheelAdapter(this, 0, 59, "%02d");
        minAdapter.setItemResource(R.layout.wheel_text_centered);
        minAdapter.setItemTextResource(R.id.text);
        mins.setLabelLoc("分", "right");
        mins.setViewAdapter(minAdapter);
        mins.setCyclic(true);
        mins.addChangingListener(listener);

        // Set current time
        Calendar calendar = Calendar.getInstance(Locale.CHINESE);

        // Preselects the current hour and minute.
        hours.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
        mins.setCurrentItem(calendar.get(Calendar.MINUTE));
    }

    /**
     * 服务端数据操作
     */
    private static final int SERVER_ERR = 200;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case SERVER_ERR:

                    String result = (String) msg.obj;

                    if (result == null || result.equals("")) {
                        return;
                    }

                    if(result.equals("")){
                    }

                    break;
                default:
                    break;
            }
        }
    };


}
