// Stand-in for PatternLockView (aritraroy): a 3 x 3 grid of dots the user links with a finger;
// touching starts a new pattern (clearing the last), each dot reached is reported as progress and
// lifting the finger completes the pattern, to every PatternLockViewListener added.
package ma.iam.xpi.wallet.lib.external.locker.pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ma.iam.xpi.wallet.lib.external.locker.pattern.listener.PatternLockViewListener;

public class PatternLockView extends View {
    /**
     * The grid is fixed at three by three here, while the library takes the dot count from the
     * dotCount attribute.
     */
    private static final int COUNT = 3;

    public static class Dot {
        private final int row;
        private final int column;

        Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        public int getId() {
            return row * COUNT + column;
        }
    }

    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final List<Dot> pattern = new ArrayList<>();
    private final boolean[] used = new boolean[COUNT * COUNT];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float fingerX = -1, fingerY = -1;

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public int getDotCount() {
        return COUNT;
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    private float cellW() { return getWidth() / (float) COUNT; }

    private float cellH() { return getHeight() / (float) COUNT; }

    private float cx(int column) { return (column + 0.5f) * cellW(); }

    private float cy(int row) { return (row + 0.5f) * cellH(); }

    /** The dot under (x, y), within 40 % of a cell from its centre, or null. */
    private Dot hit(float x, float y) {
        int column = (int) (x / cellW()), row = (int) (y / cellH());
        if (column < 0 || row < 0 || column >= COUNT || row >= COUNT) return null;
        float radius = 0.4f * Math.min(cellW(), cellH());
        float dx = x - cx(column), dy = y - cy(row);
        // A new Dot is made on every hit and Dot does not override equals, so two Dots for the
        // same cell are not equal, while the library hands out one shared Dot per cell.
        return dx * dx + dy * dy <= radius * radius ? new Dot(row, column) : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!pattern.isEmpty()) {
                    pattern.clear();
                    java.util.Arrays.fill(used, false);
                    for (PatternLockViewListener l : listeners) l.onCleared();
                }
                for (PatternLockViewListener l : listeners) l.onStarted();
                track(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                track(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                track(event.getX(), event.getY());
                fingerX = fingerY = -1;
                invalidate();
                if (!pattern.isEmpty()) {
                    List<Dot> done = new ArrayList<>(pattern);
                    for (PatternLockViewListener l : listeners) l.onComplete(done);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void track(float x, float y) {
        fingerX = x;
        fingerY = y;
        Dot dot = hit(x, y);
        // Only the dot under the finger is added here, and dots crossed between two linked dots
        // are not filled in, as the library does.
        if (dot != null && !used[dot.getId()]) {
            used[dot.getId()] = true;
            pattern.add(dot);
            List<Dot> progress = new ArrayList<>(pattern);
            for (PatternLockViewListener l : listeners) l.onProgress(progress);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = 0.12f * Math.min(cellW(), cellH());
        paint.setStyle(Paint.Style.FILL);
        for (int row = 0; row < COUNT; row++) {
            for (int column = 0; column < COUNT; column++) {
                paint.setColor(used[row * COUNT + column] ? Color.DKGRAY : Color.LTGRAY);
                canvas.drawCircle(cx(column), cy(row), radius, paint);
            }
        }
        paint.setColor(Color.DKGRAY);
        for (int i = 1; i < pattern.size(); i++) {
            Dot a = pattern.get(i - 1), b = pattern.get(i);
            canvas.drawLine(cx(a.column), cy(a.row), cx(b.column), cy(b.row), paint);
        }
        if (!pattern.isEmpty() && fingerX >= 0) {
            Dot last = pattern.get(pattern.size() - 1);
            canvas.drawLine(cx(last.column), cy(last.row), fingerX, fingerY, paint);
        }
    }
}
