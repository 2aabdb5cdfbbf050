/*
 * Bottom popup holding a mini audio player with a title, play/pause, next, and a button that opens
 * the full radio screen. Every control acts on the application-wide MiniPlayer and then redraws
 * through setTitle. setTitle also runs every 2 s while the popup is shown. show opens the popup
 * only when the application flag allows and creates the timer once. Dismissing cancels and drops
 * the timer, so the next show creates a new one.
 */
package com.teltezo.gytv.view.audiowidget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.R;
import com.teltezo.gytv.activityex.ExRadioMainActvity;
import com.teltezo.gytv.bean.ExChannel;
import com.teltezo.gytv.bean.ExPlayMenu;
import com.teltezo.gytv.db.ExChannelDao;
import com.teltezo.gytv.util.ExTools;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ExAudioWidget extends PopupWindow implements OnDismissListener {
    private View view;
    ImageView mp_control_playpause;
    ImageView mp_control_next;
    TextView mp_control_title;
    private ImageView mp_control_list;

    private Context context;
    /**
     * 定义popView
     */
    View popView;


    // 定时器类
    private Timer timer;
    private Handler handler = new Handler();

    public ExAudioWidget(Context context) {
        super(context);
        this.context = context;
        // The context must be stored before oncreate, because inflation uses it.
        oncreate();
    }

    public ExAudioWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        oncreate();
    }

    public void oncreate() {
        view = LayoutInflater.from(context).inflate(R.layout.audioplayer_layout, null);

        // init must run before onAction, because the listeners are attached to the views that init
        // looks up.
        init();
        onAction();
        setContentView(view);

        popView = this.getContentView();
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.setAnimationStyle(R.style.PopupAnimationUp);
        // 在pop消失时候的监听
        this.setOnDismissListener(this);

    }

    public void show(ViewGroup root) {
        if (ExAPPlication.boolShowingAudioWidget) {
            this.showAtLocation(root, Gravity.BOTTOM, 0, 0);
            // The null check keeps a single timer across repeated show calls; onDismiss clears it.
            if (timer == null) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the timer's own thread. Posting through the Handler,
                        // which is bound to the constructing thread's looper, runs setTitle on
                        // that thread so the views are touched there.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setTitle();
                            }
                        });
                    }
                }, 0, 2000);
            }
        }
    }

    private void onAction() {
        mp_control_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the action as a user click, so MiniPlayer shows a toast when there is
                // nothing next; onCompletion clears the mark for automatic advances.
                ExAPPlication.getApplication().getMiniPlayer().setClick(true);
                ExAPPlication.getApplication().getMiniPlayer().playNext();
                setTitle();
            }
        });
        mp_control_playpause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExAPPlication.getApplication().getMiniPlayer().setClick(true);
                ExAPPlication.getApplication().getMiniPlayer().miniPlayViewPlayAnPause();
                setTitle();
            }
        });
        mp_control_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String url = ExAPPlication.getApplication().getMiniPlayer().getCurrentUrl();
                // No current URL means nothing has been played yet, so a toast is shown and the
                // full screen is not opened.
                if (!ExTools.isNotNull(url)) {
                    ExTools.showToast(context, " 亲,请先选择节目");
                } else {
                    Intent intent = new Intent(context, ExRadioMainActvity.class);
                    // Live radio passes the channel whose id matches the playing entry's channel
                    // id. The loop stops at the first match, and channel is still put as an extra
                    // when it stays null. Replay passes the entry, its current position in ms and
                    // the mini flag.
                    if (ExAPPlication.boolRadioLive) {

                        ExPlayMenu exPlayMenu = ExAPPlication.getApplication().getMiniPlayer().getPlayMenu();
                        if (exPlayMenu != null) {


                            ExChannel channel = null;

                            List<ExChannel> channels = ExChannelDao
                                    .getInstance(context).getChannels();

                            for (ExChannel exChannel : channels) {
                                if (exChannel.getId().equals(
                                        exPlayMenu.getChnid())) {
                                    channel = exChannel;
                                    break;
                                }
                            }
                            intent.putExtra("channel", channel);

                        }
                    } else {

                        ExPlayMenu exPlayMenu = ExAPPlication.getApplication().getMiniPlayer().getPlayMenu();

                        if (exPlayMenu != null) {
                            intent.putExtra("exPlayMenu", exPlayMenu);
                            intent.putExtra("progress", ExAPPlication.getApplication().getMiniPlayer().getProgress());
                            intent.putExtra("mini",true);
                        }

                    }

                    context.startActivity(intent);
                    // Dismissing after launch also cancels the refresh timer through onDismiss.
                    dismiss();

                }


            }
        });

    }

    private void setTitle() {
        // Starts empty, so when there is no menu entry the isNotNull check below picks the
        // placeholder text.
        String title = "";

        ExPlayMenu exPlayMenu = ExAPPlication.getApplication().getMiniPlayer().getPlayMenu();

        if (exPlayMenu != null) {
            title = exPlayMenu.getName();
        }
        if (!ExTools.isNotNull(title)) {
            mp_control_title.setText("还没选择节目");
        } else {
            mp_control_title.setText(title);
        }

        // The play/pause button's selected state follows the player's current playing state on
        // each refresh.
        if (ExAPPlication.getApplication().getMiniPlayer().isPlaying()) {
            mp_control_playpause.setSelected(true);

        } else {

            mp_control_playpause.setSelected(false);
        }
    }

    public void init() {
        mp_control_playpause = (ImageView) view.findViewById(R.id.mp_control_playpause);
        mp_control_next = (ImageView) view.findViewById(R.id.mp_control_next);
        mp_control_title = (TextView) view.findViewById(R.id.mp_control_title);
        mp_control_list = (ImageView) view.findViewById(R.id.mp_control_list);
    }


    // pop消失时候的监听
    @Override
    public void onDismiss() {
        // Cancels pending runs. A Runnable already posted to the handler may still run once.
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

}
