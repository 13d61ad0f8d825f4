package com.dalveno.questsam;

import android.os.CountDownTimer;

/**
 * One-shot delay. onTick is unused, and onFinish repeats the ad status check after about 1 s,
 * through the poll task while an unlock is pending.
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
        // While an unlock is pending, the error answer stopped polling, so the retry starts it again.
        if (listener.fragment.adUnlockPending) {
            listener.fragment.adHandler.removeCallbacks(listener.fragment.adPollRunnable);
            listener.fragment.adHandler.post(listener.fragment.adPollRunnable);
        } else {
            listener.fragment.checkAdUnlockStatus(listener.view);
        }
    }
}
