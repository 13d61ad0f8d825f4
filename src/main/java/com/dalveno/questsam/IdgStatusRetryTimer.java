package com.dalveno.questsam;

import android.os.CountDownTimer;

/**
 * One-shot delay. With both durations at 1000 ms, onTick does nothing and onFinish sends the idg
 * status check again after about 1 s.
 */
class IdgStatusRetryTimer extends CountDownTimer {
    final IdgStatusResponseListener listener;

    IdgStatusRetryTimer(IdgStatusResponseListener listener, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        /* noop */
    }

    @Override
    public void onFinish() {
        listener.fragment.checkIdgUnlockStatus(listener.view);
    }
}
