/*
 * Collects a duration, an interval and two optional delegates through chained setters, then builds
 * an Android CountDownTimer from them in start(). The timer's callbacks forward to whichever
 * delegates are set at that moment. start() cancels any running timer first, so one instance
 * drives at most one countdown.
 */
package com.taldator.weike.util;

import android.os.CountDownTimer;

/**
 * 可链式配置的倒计时: 每个间隔回调 TickDelegate, 结束时回调 FinishDelegate。
 */
public class CountDownTimerUtils {

    public interface TickDelegate {
        void onTick(long pMillisUntilFinished);
    }

    public interface FinishDelegate {
        void onFinish();
    }

    private long mMillisInFuture;
    /**
     * The interval defaults to one second; the duration stays 0 until set.
     */
    private long mCountDownInterval = 1000;
    private TickDelegate mTickDelegate;
    private FinishDelegate mFinishDelegate;
    private CountDownTimer mCountDownTimer;

    public static CountDownTimerUtils getCountDownTimer() {
        return new CountDownTimerUtils();
    }

    public CountDownTimerUtils setMillisInFuture(long millisInFuture) {
        mMillisInFuture = millisInFuture;
        return this;
    }

    public CountDownTimerUtils setCountDownInterval(long countDownInterval) {
        mCountDownInterval = countDownInterval;
        return this;
    }

    public CountDownTimerUtils setTickDelegate(TickDelegate tickDelegate) {
        mTickDelegate = tickDelegate;
        return this;
    }

    public CountDownTimerUtils setFinishDelegate(FinishDelegate finishDelegate) {
        mFinishDelegate = finishDelegate;
        return this;
    }

    public void start() {
        cancel();
        // Duration and interval are copied into the timer here, so later setter calls affect only
        // the next start(); the delegates are read at each callback and may be swapped while it
        // runs.
        mCountDownTimer = new CountDownTimer(mMillisInFuture, mCountDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mTickDelegate != null) {
                    mTickDelegate.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (mFinishDelegate != null) {
                    mFinishDelegate.onFinish();
                }
            }
        };
        // Callbacks arrive on the thread that called start(), which needs a Looper.
        mCountDownTimer.start();
    }

    public void cancel() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            // Nulling the field makes a repeated cancel() do nothing.
            mCountDownTimer = null;
        }
    }
}
