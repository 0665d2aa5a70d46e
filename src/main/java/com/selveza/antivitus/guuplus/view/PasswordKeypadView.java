/*
 * Builds a vertical PIN pad entirely in code: a line of bullet dots, three rows of digit keys and
 * a last row of delete, 0 and OK. Each row is weighted to share the height and each key to share
 * the width. Every key routes to onClick, which tells digit keys apart by their tag, edits the
 * input buffer and refreshes the dots. OK passes the buffer to the validate listener without
 * clearing it, so the host resets it with clearInput. keyViews lets colour and enabled changes
 * reach every text key at once.
 */
package com.selveza.antivitus.guuplus.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selveza.antivirus.luckymention.R;

import app.gallery.OnValidatePasswordListener;

import java.util.ArrayList;
import java.util.List;

/**
 * PIN keypad: a row of dots for the digits typed, keys 1 to 9, then delete, 0 and OK. OK hands the
 * PIN to the OnValidatePasswordListener; the input stays until clearInput.
 */
public class PasswordKeypadView extends LinearLayout implements View.OnClickListener {

    /**
     * Told when the first digit of an entry is typed.
     */
    public interface OnInputStartListener {
        void onInputStart();
    }

    private static final int DEFAULT_TEXT_COLOR = 0xDE000000;

    /**
     * Holds the typed digits; the input line shows only one bullet per digit, never the digits
     * themselves.
     */
    private final StringBuilder input = new StringBuilder();
    private final TextView inputView;
    private final ImageView deleteView;
    private final TextView okView;
    /**
     * The digit keys and OK.
     */
    private final List<TextView> keyViews = new ArrayList<>();
    private OnValidatePasswordListener validateListener;
    private OnInputStartListener inputStartListener;

    public PasswordKeypadView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        inputView = new TextView(context);
        inputView.setGravity(Gravity.CENTER);
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        inputView.setMinHeight(dp(56));
        addView(inputView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        String[] rows = {"123", "456", "789"};
        for (String row : rows) {
            LinearLayout rowLayout = newRow();
            for (int i = 0; i < row.length(); i++) {
                addKey(rowLayout, String.valueOf(row.charAt(i)), true);
            }
        }
        LinearLayout lastRow = newRow();
        deleteView = new ImageView(context);
        deleteView.setImageResource(android.R.drawable.ic_input_delete);
        deleteView.setScaleType(ImageView.ScaleType.CENTER);
        deleteView.setMinimumHeight(dp(64));
        deleteView.setOnClickListener(this);
        // Zero width with weight 1 makes delete, 0 and OK share the row equally, matching the
        // three-key rows above.
        lastRow.addView(deleteView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        addKey(lastRow, "0", true);
        // OK is added with digit false, so it gets no tag and the smaller 20sp text. onClick must
        // therefore match it by reference before any tag is read.
        okView = addKey(lastRow, context.getString(R.string.ok), false);

        // This runs after every key exists, because setTextColor walks keyViews.
        setTextColor(DEFAULT_TEXT_COLOR);
        setDeleteImageViewColor(DEFAULT_TEXT_COLOR);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        // Zero height with weight 1 gives each of the four key rows an equal share of the height
        // left under the input line.
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        return row;
    }

    /**
     * @param digit true for a digit key, whose text is its tag
     */
    private TextView addKey(LinearLayout row, String text, boolean digit) {
        TextView key = new TextView(getContext());
        key.setText(text);
        key.setGravity(Gravity.CENTER);
        key.setTextSize(TypedValue.COMPLEX_UNIT_SP, digit ? 28 : 20);
        key.setMinHeight(dp(64));
        key.setOnClickListener(this);
        if (digit) {
            key.setTag(text);
        }
        row.addView(key, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        keyViews.add(key);
        return key;
    }

    @Override
    public void onClick(View v) {
        // Delete and OK are matched by identity first, so the last branch sees only digit keys,
        // whose tag is their digit.
        if (v == deleteView) {
            if (input.length() > 0) {
                input.deleteCharAt(input.length() - 1);
                updateInputView();
            }
        } else if (v == okView) {
            // An empty buffer sends nothing, and the buffer is kept after it is sent.
            if (input.length() > 0 && validateListener != null) {
                validateListener.onPasswordEntered(input.toString());
            }
        } else {
            // This fires only while the buffer is empty, that is on the first digit of each entry.
            // That includes the first digit after clearInput or after deleting back to empty.
            if (input.length() == 0 && inputStartListener != null) {
                inputStartListener.onInputStart();
            }
            input.append((String) v.getTag());
            updateInputView();
        }
    }

    private void updateInputView() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            // One bullet per typed digit, so "1234" shows four dots.
            dots.append('\u2022');
        }
        inputView.setText(dots);
    }

    public void setOnValidatePasswordListener(OnValidatePasswordListener listener) {
        validateListener = listener;
    }

    public void setOnInputStartListener(OnInputStartListener listener) {
        inputStartListener = listener;
    }

    /**
     * Background colour of the keypad.
     */
    public void setLLBack(int color) {
        setBackgroundColor(color);
    }

    public void setTextColor(int color) {
        inputView.setTextColor(color);
        for (TextView key : keyViews) {
            key.setTextColor(color);
        }
    }

    public void setDeleteImageViewColor(int color) {
        // SRC_ATOP tints only the icon's opaque pixels and keeps its transparent areas.
        deleteView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public void setKeysEnabled(boolean enabled) {
        for (TextView key : keyViews) {
            key.setEnabled(enabled);
        }
        // deleteView is not in keyViews, so it is toggled separately.
        deleteView.setEnabled(enabled);
    }

    public void clearInput() {
        input.setLength(0);
        updateInputView();
    }
}
