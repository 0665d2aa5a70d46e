/*
 * Touch events build an ordered list of cells, with selected kept in step for quick membership
 * checks, and onDraw paints lines and dots from that list on a square grid fitted into the padded
 * area. Each added cell is reported through OnPatternListener as it comes; lifting the finger
 * reports the whole pattern to both listeners. clearPattern resets the list, the selection flags
 * and the display mode together, and each new touch starts with it. The host turns input off with
 * setEnabled.
 */
package com.selveza.antivitus.guuplus.app.lock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;

import com.selveza.antivirus.luckymention.R;

import app.gallery.OnValidatePasswordListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 pattern drawn by touch. When the finger is lifted the pattern goes to the
 * OnValidatePasswordListener as a string of cell numbers, 1 to 9 row by row (e.g. "1235"). It stays
 * on screen until clearPattern or the next touch. While disabled the view takes no input.
 */
public class LockPatternView extends View {
    private static final int SIZE = 3;
    private static final int WRONG_COLOR = 0xFFF44336;

    /**
     * One of the nine cells.
     */
    public static final class Cell {
        /**
         * Zero-based grid position; patternToString and the drawing code derive everything from
         * these two.
         */
        final int row;
        final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    /**
     * How the drawn pattern is shown: Correct in the highlight colour, Wrong in red.
     */
    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Built once in the constructor, so cells are compared and looked up by identity, never
     * recreated.
     */
    private final Cell[][] cells = new Cell[SIZE][SIZE];
    /**
     * True exactly for the cells in pattern; addCellAt uses it to refuse a cell already drawn.
     */
    private final boolean[][] selected = new boolean[SIZE][SIZE];
    /**
     * Cells in the order they were reached; listeners receive copies, so their lists do not change
     * as the pattern grows or is cleared.
     */
    private final List<Cell> pattern = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int normalColor;
    private int highlightColor;
    private DisplayMode displayMode = DisplayMode.Correct;
    private OnPatternListener patternListener;
    private OnValidatePasswordListener validateListener;
    /**
     * True from ACTION_DOWN until the finger is lifted or the gesture cancelled; while true onDraw
     * adds the line to the finger and moves add cells.
     */
    private boolean inProgress;
    /**
     * Last finger position, the loose end of the line drawn from the last cell while in progress.
     */
    private float touchX;
    private float touchY;

    public LockPatternView(Context context) {
        super(context);
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                cells[row][column] = new Cell(row, column);
            }
        }
        normalColor = ContextCompat.getColor(context, R.color.applock_startupWizardUnselectGray);
        highlightColor = ContextCompat.getColor(context, R.color.applock_colorAccent);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setNormalColorResourceId(@ColorRes int colorResId) {
        normalColor = ContextCompat.getColor(getContext(), colorResId);
        invalidate();
    }

    public void setHightlightColorResourceId(@ColorRes int colorResId) {
        highlightColor = ContextCompat.getColor(getContext(), colorResId);
        invalidate();
    }

    public void setOnValidatePasswordListener(OnValidatePasswordListener listener) {
        validateListener = listener;
    }

    public void setOnPatternListener(OnPatternListener listener) {
        patternListener = listener;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                selected[row][column] = false;
            }
        }
        displayMode = DisplayMode.Correct;
        inProgress = false;
        invalidate();
    }

    /**
     * The side of one cell: a third of the smaller padded dimension, so the grid stays square in a
     * non-square view.
     */
    private float cellSize() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.min(width, height) / (float) SIZE;
    }

    /**
     * The square grid is centred in the spare width; e.g. 400 by 300 with no padding gives cell
     * size 100, left 50, and column 0 centred at x 100.
     */
    private float centerX(int column) {
        float side = cellSize() * SIZE;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - side) / 2;
        return left + cellSize() * column + cellSize() / 2;
    }

    /**
     * Same centring as centerX but in the spare height.
     */
    private float centerY(int row) {
        float side = cellSize() * SIZE;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - side) / 2;
        return top + cellSize() * row + cellSize() / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellSize = cellSize();
        // Lines and selected dots share one colour, switched to red by setDisplayMode(Wrong) until
        // the next clearPattern.
        int patternColor = displayMode == DisplayMode.Wrong ? WRONG_COLOR : highlightColor;

        // Lines are drawn before the dots so the dots sit on top of them.
        if (!pattern.isEmpty()) {
            linePaint.setColor(patternColor);
            linePaint.setStrokeWidth(cellSize * 0.06f);
            for (int i = 1; i < pattern.size(); i++) {
                Cell from = pattern.get(i - 1);
                Cell to = pattern.get(i);
                canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column), centerY(to.row), linePaint);
            }
            // Only while the finger is down does a line follow it; after lifting, the pattern ends
            // at its last cell.
            if (inProgress) {
                Cell last = pattern.get(pattern.size() - 1);
                canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, linePaint);
            }
        }

        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                float x = centerX(column);
                float y = centerY(row);
                // A selected cell gets a larger filled dot and a ring at 0.3 of the cell size; an
                // unselected one a small plain dot.
                if (selected[row][column]) {
                    dotPaint.setColor(patternColor);
                    dotPaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(x, y, cellSize * 0.12f, dotPaint);
                    dotPaint.setStyle(Paint.Style.STROKE);
                    dotPaint.setStrokeWidth(cellSize * 0.03f);
                    canvas.drawCircle(x, y, cellSize * 0.3f, dotPaint);
                } else {
                    dotPaint.setColor(normalColor);
                    dotPaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(x, y, cellSize * 0.1f, dotPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for ACTION_DOWN means the view gets none of the gesture's later events
        // either, so a disabled view cannot start a pattern.
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keep the stroke: a pager around the view would otherwise take a sideways move.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Also puts the display mode back to Correct and sets inProgress false, which is
                // why inProgress is set again just after.
                clearPattern();
                inProgress = true;
                touchX = x;
                touchY = y;
                if (patternListener != null) {
                    patternListener.onPatternStart();
                }
                addCellAt(x, y);
                invalidate();
                // Claiming ACTION_DOWN is what lets the MOVE and UP events of this gesture arrive
                // here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (inProgress) {
                    // A fast swipe can cross a cell between two delivered events; the batched
                    // historical points are checked in order so such cells are still added.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    addCellAt(x, y);
                    touchX = x;
                    touchY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (inProgress) {
                    inProgress = false;
                    invalidate();
                    // A touch that never came within a cell's hit radius ends with an empty
                    // pattern and is reported as cleared, not validated.
                    if (pattern.isEmpty()) {
                        if (patternListener != null) {
                            patternListener.onPatternCleared();
                        }
                    } else {
                        if (patternListener != null) {
                            // Both listeners are told; validateListener gets the string form, e.g.
                            // cells (0,0),(0,1),(1,1) give "125".
                            patternListener.onPatternDetected(new ArrayList<>(pattern));
                        }
                        if (validateListener != null) {
                            validateListener.onPasswordEntered(patternToString());
                        }
                    }
                }
                return true;
            // A cancelled gesture is wiped without any validation call.
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    clearPattern();
                    if (patternListener != null) {
                        patternListener.onPatternCleared();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Adds the cell under the point, if any and not yet in the pattern. A cell jumped over on a
     * straight line (1 to 3 passes 2) is added first.
     */
    private void addCellAt(float x, float y) {
        Cell hit = cellAt(x, y);
        // Points between cells or over a drawn cell add nothing, so each cell appears at most
        // once.
        if (hit == null || selected[hit.row][hit.column]) {
            return;
        }
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int rowDistance = hit.row - last.row;
            int columnDistance = hit.column - last.column;
            // A middle cell exists only when both distances are even, i.e. 0 or 2, and the hit is
            // not the last cell itself; e.g. from (0,0) to (2,2) the distances 2 and 2 give the
            // middle (1,1), cell 5.
            if (rowDistance % 2 == 0 && columnDistance % 2 == 0) {
                // Java's % and / keep the sign, so a move back from (2,0) to (0,0) gives -2 and a
                // middle at (1,0).
                Cell middle = cells[last.row + rowDistance / 2][last.column + columnDistance / 2];
                if (!selected[middle.row][middle.column]) {
                    addCell(middle);
                }
            }
        }
        addCell(hit);
    }

    private void addCell(Cell cell) {
        selected[cell.row][cell.column] = true;
        pattern.add(cell);
        if (patternListener != null) {
            patternListener.onPatternCellAdded(new ArrayList<>(pattern));
        }
    }

    private Cell cellAt(float x, float y) {
        // A radius of 0.35 of the cell size leaves dead space between cells, so a diagonal stroke
        // can pass between neighbours without picking them up.
        float hitRadius = cellSize() * 0.35f;
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                if (dx * dx + dy * dy <= hitRadius * hitRadius) {
                    return cells[row][column];
                }
            }
        }
        return null;
    }

    private String patternToString() {
        StringBuilder builder = new StringBuilder();
        for (Cell cell : pattern) {
            // Row-major numbering; cell (1,2) gives 1*3+2+1 = 6. Every number is one digit, so the
            // string length equals the number of cells.
            builder.append(cell.row * SIZE + cell.column + 1);
        }
        return builder.toString();
    }
}
