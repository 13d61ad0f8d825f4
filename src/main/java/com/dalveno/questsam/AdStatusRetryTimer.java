package com.dalveno.questsam;

import android.os.CountDownTimer;

/**
 * One-shot delay. onTick is unused, and onFinish repeats the ad status check after about 1 s.
 */
class AdStatusRetryTimer extends CountDownTimer {
    final AdStatusResponseListener listener;

    AdStatusRetryTimer(AdStatusResponseListener listener, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        /* noop */
    }

    @Override
    public void onFinish() {
        listener.fragment.checkAdUnlockStatus(listener.view);
    }
}
