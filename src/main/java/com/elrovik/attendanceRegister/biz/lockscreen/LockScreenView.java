package com.elrovik.attendanceRegister.biz.lockscreen;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrovik.attendanceRegister.data.KeypadAdapter;

/**
 * A RecycleView that provides a grid of numbers for the user to enter as a PIN
 * into a lock screen. The number of digits required in the PIN is the static
 * PIN_LENGTH constant.
 */
public class LockScreenView extends RecyclerView {

    /**
     * A digit entered at this length triggers onPinComplete instead of onPinChange. Further digits
     * are ignored.
     */
    private  static final int PIN_LENGTH = 4;
    private String pin;
    private IndicatorDots indicatorDots;
    private KeypadAdapter.DigitClickListener digitClickListener;
    private KeypadAdapter.DeleteClickListener deleteClickListener;
    private LockScreenListener lockScreenListener;


    public LockScreenView(Context context) {
        super(context);
        pin = "";
        init();
    }

    public LockScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pin = "";
        init();
    }

    public LockScreenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        pin = "";
        init();
    }


    /**
     * Listeners must exist before initView, because the adapter receives them there; reversing the
     * order would give it null listeners.
     */
    private void init() {

        // Won't use over-scroll for this grid
        setOverScrollMode(OVER_SCROLL_NEVER);

        createClickListeners();
        initView();
    }


    /**
     * Create the click listeners for handling user
     * taps for digits and the delete button. Tapping on a digit enters that
     * digit as part of the PIN unless the PIN is at PIN_LENGTH length in which
     * case the tap is ignored. Tapping the delete button removes the last entered
     * digit from the PIN unless no digits yet exist.
     */
    private void createClickListeners() {

        // setIndicatorDots and setLockScreenListener must be called before the first tap. Both
        // listeners use those fields without a null check.
        digitClickListener = createDigitClickListener();
        deleteClickListener = createDeleteClickListener();
    }


    private void initView() {

        // Set a 3 columns grid
        GridLayoutManager recyclerLayoutManager = new GridLayoutManager(getContext(), 3);
        setLayoutManager(recyclerLayoutManager);


        KeypadAdapter dataAdapter = new KeypadAdapter();
        dataAdapter.setDigitClickListener(digitClickListener);
        dataAdapter.setDeleteClickListener(deleteClickListener);

        setAdapter(dataAdapter);
    }

    private KeypadAdapter.DigitClickListener createDigitClickListener() {
        return new KeypadAdapter.DigitClickListener() {

            @Override
            public void onDigitClicked(int digit) {

                // A full PIN takes no more digits until delete or reset.
                if (pin.length() == PIN_LENGTH) {
                    return;
                }

                pin += String.valueOf(digit);
                if (pin.length() == PIN_LENGTH) {
                    lockScreenListener.onPinComplete(pin);
                } else {
                    lockScreenListener.onPinChange(pin);
                }
                indicatorDots.updateDot(pin.length());
            }
        };
    }

    private KeypadAdapter.DeleteClickListener createDeleteClickListener() {
        return new KeypadAdapter.DeleteClickListener() {
            @Override
            public void onDeleteClicked() {
                if (pin.length() == 0) {
                    return;
                }
                // Dropping the last digit reports onPinEmpty, not onPinChange with an empty
                // string.
                if (pin.length() == 1) {
                    pin = "";
                    lockScreenListener.onPinEmpty();
                } else if (pin.length() > 1) {
                    pin = pin.substring(0, pin.length() - 1);
                    lockScreenListener.onPinChange(pin);
                }
                indicatorDots.updateDot(pin.length());
            }

            @Override
            public void onDeleteLongClicked() {
                // Clears everything and reports onPinEmpty even when the PIN was already empty.
                pin = "";
                lockScreenListener.onPinEmpty();
                indicatorDots.updateDot(pin.length());
            }
        };
    }

    /**
     * Clears the PIN and dots without notifying the listener.
     */
    public void resetLockScreenView() {
        pin = "";
        indicatorDots.updateDot(0);
    }
    /**
     * Sets the view that displays a dot for each entered digit of the PIN.
     * The PIN dot indicator is separate from this view.
     *
     * @param indicatorDots The view that would display the PIN dots
     */
    public void setIndicatorDots(IndicatorDots indicatorDots) {
        this.indicatorDots = indicatorDots;
    }

    public void setLockScreenListener(LockScreenListener lockScreenListener) {
        this.lockScreenListener = lockScreenListener;
    }
}
