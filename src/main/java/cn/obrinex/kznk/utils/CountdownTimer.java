/*
 * Runs one process-wide countdown held in static fields. startCountdown cancels any running one,
 * then a java.util.Timer ticks every 1000 ms from the start, passing the remaining seconds to the
 * listener before decrementing. It stops itself after reporting 0. Pausing only skips ticks while
 * the Timer keeps running, and setCountdown changes the next value reported; ticks arrive on the
 * Timer's background thread.
 */
package cn.obrinex.kznk.utils;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownTimer {

    private static int countdown;
    private static Timer timer;
    private static TickListener listener;
    private static TimerTask task;
    private static boolean paused=false;

    public static void startCountdown(int seconds, TickListener listener) {
           try {
               stopCountdown();
               countdown = seconds;
               timer = new Timer();
               CountdownTimer.listener = listener;

               task = new TimerTask() {
                   @Override
                   public void run() {
                       if(!paused) {
                           CountdownTimer.listener.onTick(countdown);
                           countdown--;
                           // Example: 3 seconds gives ticks 3, 2, 1 and 0, then countdown is -1
                           // and the timer cancels itself.
                           if (countdown < 0) {
                               if (timer != null) {
                                   timer.cancel();
                               }
                               if (task != null) {
                                   task.cancel();
                               }
                           }
                       }
                   }
               };

               timer.schedule(task, 0, 1000);
           }catch (Exception e){
               //do nothing
           }

    }

    public static void stopCountdown() {
        if (timer != null) {
            timer.cancel();
            task.cancel();
            timer = null;
        }
    }

    public static void pauseCountdown() {
        paused = true;
    }

    public static void resumeCountdown() {
        paused = false;
    }

    public static void setCountdown(int seconds){
        countdown = seconds;
    }

    public interface TickListener {
        void onTick(int leftSeconds);
    }

}
