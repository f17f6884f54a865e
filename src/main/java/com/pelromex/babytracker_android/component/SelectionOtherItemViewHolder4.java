/*
 * Free-text other entry row: an EditText whose text is reported through otherEdited either when
 * Done is pressed or when the user, after touching the box, leaves it with non-empty text. The
 * onManualFocus flag, set by a touch-down, separates focus loss driven by the user from
 * programmatic focus changes. Each report clears the flag before calling clearFocus, so the focus
 * loss that clearFocus causes is not reported a second time.
 */
package com.pelromex.babytracker_android.component;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;

public class SelectionOtherItemViewHolder4 extends RecyclerView.ViewHolder {

    protected SelectionItemCallback4 callback;
    protected final EditText textBox;

    /**
     * True from a touch-down until the next report; it stays true after the user leaves the box
     * empty, so a later focus loss can still report.
     */
    private boolean onManualFocus = false;

    public SelectionOtherItemViewHolder4(View v) {
        super(v);
        textBox = v.findViewById(R.id.selection_item_others);
        textBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    // Done reports even an empty string, unlike the focus-loss path.
                    if (textView == textBox && callback != null) {
                        onManualFocus = false;
                        callback.otherEdited(textBox.getText().toString());
                        textBox.clearFocus();
                    }
                }
                return false;
            }
        });
        textBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    onManualFocus = true;
                }
                // Returning false keeps the EditText's own touch handling, such as cursor
                // placement and the keyboard, working.
                return false;
            }
        });
        textBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (onManualFocus && view == textBox && !hasFocus && callback != null) {
                    if (textBox.getText().toString().length() > 0) {
                        onManualFocus = false;
                        callback.otherEdited(textBox.getText().toString());
                        textBox.clearFocus();
                    }
                }
            }
        });
    }

    public void setCallback(SelectionItemCallback4 callback) {
        this.callback = callback;
    }

    public void setText(String text) {
        textBox.setText(text);
    }
    public String getTypedText() {
        return textBox.getText().toString();
    }

    public void setBackgroundColor(int color) {
        textBox.setBackgroundColor(color);
    }
}
