/*
 * Text view that paints a translucent black box behind each laid-out line and then draws the text
 * as usual, so the text stays legible over any background. Until a layout exists it draws as a
 * plain text view.
 */
package bible.catholic.version.alabasave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CorneBurning extends AppCompatTextView {
    public CorneBurning(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void draw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout != null) {
            // Paint a translucent black box behind every line of text
            int totalLines = layout.getLineCount();
            Rect bgRect = new Rect();
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setAlpha(200);
            for (int i = 0; i < totalLines; i++) {
                bgRect.top = getLayout().getLineTop(i);
                // Each box reaches 10 px beyond the line's left and right edges. Alpha 200 of 255
                // gives roughly 78% opacity.
                bgRect.left = (int) (getLayout().getLineLeft(i) - 10.0f);
                bgRect.right = ((int) getLayout().getLineRight(i)) + 10;
                // Extra line spacing is cut from every line except the last, which leaves gaps
                // between boxes. Example: a line bottom of 120 with spacingAdd 8 gives a box
                // bottom of 112.
                bgRect.bottom = (int) (getLayout().getLineBottom(i) - (i + 1 == totalLines ? 0.0f : getLayout().getSpacingAdd()));
                canvas.drawRect(bgRect, paint);
            }
        }
        // Called after the boxes so the text is drawn on top of them.
        super.draw(canvas);
    }
}
