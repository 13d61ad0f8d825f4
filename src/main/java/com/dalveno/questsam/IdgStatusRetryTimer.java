package com.dalveno.questsam;

import android.os.CountDownTimer;

/**
 * One-shot delay. With both durations at 1000 ms, onTick does nothing and onFinish sends the idg
 * status check again after about 1 s, through the poll task while an unlock is pending.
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
        // While an unlock is pending, the error answer stopped polling, so the retry starts it again.
        if (listener.fragment.idgUnlockPending) {
            listener.fragment.idgHandler.removeCallbacks(listener.fragment.idgPollRunnable);
            listener.fragment.idgHandler.post(listener.fragment.idgPollRunnable);
        } else {
            listener.fragment.checkIdgUnlockStatus(listener.view);
        }
    }
}
