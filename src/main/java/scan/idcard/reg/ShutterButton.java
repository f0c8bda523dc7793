/*
 * A shutter image view that tells one listener when it is pressed or released and when it is
 * clicked; with no listener set it behaves as a plain ImageView.
 */
package scan.idcard.reg;

import android.content.Context;
import android.widget.ImageView;

/**
 * Shutter button that reports presses and clicks to its listener.
 */
public class ShutterButton extends ImageView {

	public interface OnShutterButtonListener {
		/**
		 * Called when the pressed state changes.
		 */
		void onShutterButtonFocus(ShutterButton b, boolean pressed);

		void onShutterButtonClick(ShutterButton b);
	}

	private OnShutterButtonListener mListener = null;
	private boolean mOldPressed = false;

	public ShutterButton(Context context) {
		super(context);
	}

	public void setOnShutterButtonListener(OnShutterButtonListener listener) {
		mListener = listener;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		boolean pressed = isPressed();
		// drawableStateChanged also runs for other state changes, so mOldPressed limits the
		// callback to real changes of the pressed state.
		if (pressed != mOldPressed) {
			mOldPressed = pressed;
			if (mListener != null) {
				mListener.onShutterButtonFocus(this, pressed);
			}
		}
	}

	@Override
	public boolean performClick() {
		// The listener runs after the normal click handling, whatever super returned.
		boolean result = super.performClick();
		if (mListener != null) {
			mListener.onShutterButtonClick(this);
		}
		return result;
	}
}
