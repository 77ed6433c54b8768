/*
 * Two callbacks: remaining milliseconds on each timer update, and timer cancellation.
 */
package me.altenor.taxiapp.util;

public interface TimeViewCallback {
    void onTimerUpdate(long millisUntilFinished);
    void onTimerCancelled();
}
