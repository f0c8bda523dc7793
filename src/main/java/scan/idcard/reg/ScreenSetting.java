package scan.idcard.reg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Overlay over the camera preview: the red frame, in the proportions of an ID card (85.6 x 54),
 * that the tip asks the user to place the card in.
 */
public class ScreenSetting extends View {

	private final Paint mPaint = new Paint();

	public ScreenSetting(Context context) {
		super(context);
		mPaint.setColor(Color.RED);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		// Card-shaped frame, 70% of the height, narrowed to 80% of the width when that is less.
		float frameH = h * 0.7f;
		float frameW = frameH * 85.6f / 54f;
		if (frameW > w * 0.8f) {
			frameW = w * 0.8f;
			frameH = frameW * 54f / 85.6f;
		}
		float left = (w - frameW) / 2;
		float top = (h - frameH) / 2;
		canvas.drawRect(left, top, left + frameW, top + frameH, mPaint);
	}
}
