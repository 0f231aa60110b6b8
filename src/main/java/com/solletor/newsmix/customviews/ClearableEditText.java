package com.solletor.newsmix.customviews;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * An edit text with a cross at its end that clears the text, and a back-key callback that fires
 * before the keyboard consumes the key.
 */
public class ClearableEditText extends AppCompatEditText {

    private Runnable keyListener;
    private Runnable crossListener;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_close_clear_cancel, 0);
    }

    /**
     * Called when the back key is released while this view has focus.
     */
    public void setKeyListener(Runnable keyListener) {
        this.keyListener = keyListener;
    }

    /**
     * Called after a tap on the cross has cleared the text.
     */
    public void setCrossListener(Runnable crossListener) {
        this.crossListener = crossListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && keyListener != null) {
            keyListener.run();
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The cross is the right compound drawable, so a touch ending within its width from the
        // right padding edge counts as a tap on it.
        if (event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - getCompoundDrawables()[2].getBounds().width()) {
            setText("");
            if (crossListener != null)
                crossListener.run();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
