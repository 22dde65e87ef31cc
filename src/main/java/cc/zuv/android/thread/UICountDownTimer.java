/*
 * Starts a platform countdown lasting the given number of seconds, ticking once per second; both
 * its tick and finish callbacks do nothing.
 */
package cc.zuv.android.thread;

import android.os.CountDownTimer;

public class UICountDownTimer implements IThreadRender
{

    public void startTimer(int seconds)
    {
        new CountDownTimer(seconds * 1000, 1000){

            @Override
            public void onTick(long millisUntilFinished)
            {

            }

            @Override
            public void onFinish()
            {

            }
        }.start();

    }
}
