/*
 * Shows a countdown in two child labels, a tips label and a time label, and ticks it down once a
 * second on the view's own message queue. XML attributes set the shared colour, the text size and
 * the tips text before the tick task is created. Callers set the time with setRemainTime, which
 * halts any running count, and then call start. Each tick decrements remainSec and redraws it; at
 * zero the count stops and the end listener is told.
 */
package com.fentero.player.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentero.player.util.DateUtils;
import com.videocontroller.R;

public class CountDownSmallView extends FrameLayout {
    TextView tvTips;
    TextView tvTime;

    /**
     * Seconds still to count; each tick lowers it by one and shows it through setContent.
     */
    long remainSec;

    MyTask myTask;
    /**
     * True between start and stop; start uses it to cancel an earlier run before posting again.
     */
    boolean running;

    OnCountTimeEndListener onCountTimeEndListener;

    public CountDownSmallView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.view_small_count_down, this, true);
        tvTips = findViewById(R.id.tv_tips);
        tvTime = findViewById(R.id.tv_time);
        initAttributeSet(null);
    }

    public CountDownSmallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.view_small_count_down, this, true);
        tvTips = findViewById(R.id.tv_tips);
        tvTime = findViewById(R.id.tv_time);
        initAttributeSet(attrs);
    }

    public CountDownSmallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.view_small_count_down, this, true);
        tvTips = findViewById(R.id.tv_tips);
        tvTime = findViewById(R.id.tv_time);
        initAttributeSet(attrs);
    }

    /**
     * Every attribute is optional: with null attrs or absent values the colour and size stay as
     * the layout set them, and the tips label stays visible with its layout text.
     */
    void initAttributeSet(AttributeSet attrs) {
        String tips = null;
        int textSize = 0;
        String textColorNormal = null;
        boolean showTips = true;

        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CountDownSmallView);
            textColorNormal = ta.getString(R.styleable.CountDownSmallView_textColorNormal);
            showTips = ta.getBoolean(R.styleable.CountDownSmallView_showTips, true);
            tips = ta.getString(R.styleable.CountDownSmallView_tips);
            textSize = ta.getInt(R.styleable.CountDownSmallView_textSize, 0);

            ta.recycle();
        }

        if (!TextUtils.isEmpty(textColorNormal)) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // the attribute must hold a colour string such as #RRGGBB.
            tvTips.setTextColor(Color.parseColor(textColorNormal));
            tvTime.setTextColor(Color.parseColor(textColorNormal));
        }

        if (textSize > 0) {
            tvTips.setTextSize(textSize);
            tvTime.setTextSize(textSize);
        }

        if (showTips) {
            tvTips.setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(tips)) {
                tvTips.setText(tips);
            }
        } else {
            tvTips.setVisibility(GONE);
        }

        init();
    }

    private void init() {
        myTask = new MyTask();
    }

    /**
     * When DateUtils returns no breakdown the label keeps its previous text; a day part above zero
     * is written before hours, minutes and seconds, otherwise only those three are shown.
     */
    void setContent(long sec) {
        RemainDateBean bean = DateUtils.getRemainDate(sec);
        if (bean == null) {
            return;
        }
        if (Integer.parseInt(bean.getDay()) > 0) {
            tvTime.setText(bean.getDay() + "天" + bean.getHour() + ":" + bean.getMinute() + ":" + bean.getSecond());
        } else {
            tvTime.setText(bean.getHour() + ":" + bean.getMinute() + ":" + bean.getSecond());
        }
    }

    public void setRemainTime(long time) {
        // Any running count is halted first, so the new value is only displayed; start must be
        // called again to resume ticking.
        stop();
        remainSec = DateUtils.getRemainSec(time);
        setContent(remainSec);
    }

    public void setRemainTime(String endTime) {
        stop();
        remainSec = DateUtils.getRemainSec(endTime);
        setContent(remainSec);
    }

    public void start() {
        if (running) {
            stop();
        }
        running = true;
        // The zero delay runs the first tick at once, and that tick already decrements. With
        // remainSec 3 the label shows 2 at once, then 1 and 0 a second apart, and the listener
        // fires on the fourth run, about three seconds after start.
        postDelayed(myTask, 0);
    }

    public void stop() {
        running = false;
        // Removing the pending task is what halts ticking, because run posts itself again after
        // every decrement.
        removeCallbacks(myTask);
    }

    class MyTask implements Runnable {
        @Override
        public void run() {
            // The zero check comes before the decrement, so the listener fires one tick after 0
            // has been shown.
            if (remainSec == 0) {
                stop();
                if (onCountTimeEndListener != null) {
                    onCountTimeEndListener.onCountTimeEnd();
                }
                return;
            }

            remainSec--;
            setContent(remainSec);
            postDelayed(myTask, 1000);
        }
    }

    public void setOnCountTimeEndListener(OnCountTimeEndListener onCountTimeEndListener) {
        this.onCountTimeEndListener = onCountTimeEndListener;
    }

    public void removeCountTimeEndListener() {
        onCountTimeEndListener = null;
    }

    public interface OnCountTimeEndListener {
        /**
         * 倒计时结束
         */
        void onCountTimeEnd();
    }
}
