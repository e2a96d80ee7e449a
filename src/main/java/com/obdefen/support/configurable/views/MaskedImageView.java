/*
 * Image view that draws an optional overlay bitmap on top of its content and then clips everything
 * to an optional mask bitmap, both stretched to the view's drawing rectangle.
 */
package com.obdefen.support.configurable.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.obdefen.support.configurable.contracts.OverlayTarget;

public class MaskedImageView extends ConfigurableImageView implements OverlayTarget {
	Paint paint = new Paint();
	private Bitmap mask;
	private Bitmap overlay;
	private boolean overlayEnabled = true;
	private Rect bounds = new Rect();

	@Override
	public void loadControl() {
		super.loadControl();

		// A hardware layer makes the DST_IN mask composite against this view's own pixels instead
		// of what lies behind it.
		setLayerType( View.LAYER_TYPE_HARDWARE, null );
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		if (overlayEnabled && overlay != null && canvas != null)
			canvas.drawBitmap(overlay, null, bounds, paint);

		if (mask != null && canvas != null) {
			paint.setAntiAlias(true);
			// DST_IN keeps existing pixels only where the mask is opaque; the mode is cleared
			// afterwards so the next frame's overlay draws normally.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			canvas.drawBitmap(mask, null, bounds, paint);
			paint.setXfermode(null);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Until the first size change, bounds is empty, so neither bitmap shows.
		getDrawingRect( bounds );
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
	}

	public void setMask(Bitmap mask) {
		this.mask = mask;
		invalidate();
	}

	@Override
	public void setOverlay(Bitmap overlay) {
		this.overlay = overlay;
		invalidate();
	}

	public void setOverlayEnabled(boolean enabled) {
		overlayEnabled = enabled;
		invalidate();
	}

	protected MaskedImageView() {
		super(null);
	}
}
