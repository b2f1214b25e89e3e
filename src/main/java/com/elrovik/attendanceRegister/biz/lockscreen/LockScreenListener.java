package com.elrovik.attendanceRegister.biz.lockscreen;

/**
 * Listener for changes of the PIN entered on the lock screen.
 */
public interface LockScreenListener {

    // User entered pin changes
    void onPinChange(String pin);

    // User entered pin is complete
    void onPinComplete(String pin);

    // User entered pin is empty
    void onPinEmpty();
}
