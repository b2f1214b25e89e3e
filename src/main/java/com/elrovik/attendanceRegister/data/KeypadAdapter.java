/*
 * Backs a 12-cell PIN keypad in a RecyclerView. Positions 0 to 8 show digits 1 to 9, position 9 is
 * a hidden blank cell, position 10 shows 0, and position 11 is the delete key. A digit cell's
 * click parses its button text and passes the number to the DigitClickListener, and the delete
 * cell passes taps and long presses to the DeleteClickListener. Both listeners have to be set
 * before any key is pressed, since the handlers call them directly. Every press starts a short
 * scale animation without consuming the touch.
 */
package com.elrovik.attendanceRegister.data;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrovik.attendanceRegister.R;

public class KeypadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_DIGIT = 1;
    private static final int VIEW_TYPE_DELETE = 2;
    /**
     * Indexed by position. Index 9 is never shown because that cell is hidden, and position 11 has
     * no entry because it is the delete cell.
     */
    private static final String[] digits = {"1", "2", "3",
            "4", "5", "6",
            "7", "8", "9",
            "-1", "0"};
    private DigitClickListener digitClickListener;
    private DeleteClickListener deleteClickListener;
    /**
     * Milliseconds, as passed to Animation.setDuration.
     */
    private static final int BUTTON_ANIMATION_DURATION = 130;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_DIGIT) {
            View view = inflater.inflate(R.layout.layout_lockscreen_digit, parent, false);
            viewHolder = new DigitViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.layout_lockscreen_delete, parent, false);
            viewHolder = new DeleteViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The view type picks the holder class, so each cast matches what onCreateViewHolder built
        // for that type.
        if (holder.getItemViewType() == VIEW_TYPE_DIGIT) {
            bindDigitHolder((DigitViewHolder) holder, position);
        } else {
            bindDeleteHolder((DeleteViewHolder) holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // Eleven digit-type cells plus one delete cell.
        return 12;
    }

    private void bindDigitHolder(DigitViewHolder holder, int position) {
        // Position 9 is the blank cell. Other positions set VISIBLE again because a recycled
        // holder may have been the hidden one.
        if (position == 9) {
            holder.digit.setVisibility(View.GONE);
        } else {
            holder.digit.setVisibility(View.VISIBLE);
            holder.digit.setText(digits[position]);
        }
    }

    private void bindDeleteHolder(DeleteViewHolder holder, int position) {

    }

    @Override
    public int getItemViewType(int position) {
        // Only position 11 gets the delete layout, and the blank cell still uses the digit layout.
        if (position == getItemCount() - 1)
            return VIEW_TYPE_DELETE;
        return VIEW_TYPE_DIGIT;
    }

    private Animation scale() {
        // Grows from 75% to full size about the view's centre, and fill-after keeps the full-size
        // end state.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.75f, 1f,
                0.75f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(BUTTON_ANIMATION_DURATION);
        scaleAnimation.setFillAfter(true);
        return scaleAnimation;
    }

    public void setDigitClickListener(DigitClickListener digitClickListener) {
        this.digitClickListener = digitClickListener;
    }

    public void setDeleteClickListener(DeleteClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    public interface DigitClickListener {
        void onDigitClicked(int digit);
    }

    public interface DeleteClickListener {
        void onDeleteClicked();

        void onDeleteLongClicked();
    }

    private class DeleteViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout deleteButton;
        private ImageView deleteImage;

        public DeleteViewHolder(final View itemView) {
            super(itemView);
            deleteButton = itemView.findViewById(R.id.lockscreen_delete_button);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteClickListener.onDeleteClicked();
                }
            });
            deleteButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    deleteClickListener.onDeleteLongClicked();
                    // Returning true consumes the long press, so no click follows on release.
                    return true;
                }
            });
            deleteButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        deleteButton.startAnimation(scale());
                    }
                    // Returning false leaves the event to the click and long-click listeners, so
                    // the animation does not block them.
                    return false;
                }
            });
        }
    }

    private class DigitViewHolder extends RecyclerView.ViewHolder {

        private Button digit;

        public DigitViewHolder(View itemView) {
            super(itemView);
            digit = itemView.findViewById(R.id.lockscreen_digit_button);
            digit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the number back from the text set in bindDigitHolder. The blank cell
                    // is GONE, so it cannot be clicked.
                    digitClickListener.onDigitClicked(Integer.valueOf(digit.getText().toString()));
                }
            });
            digit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        digit.startAnimation(scale());
                    }
                    return false;
                }
            });
        }
    }
}
