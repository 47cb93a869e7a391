/*
 * The surface the soft decoder draws on. It registers as its own holder's callback at
 * construction, so viewSurface follows the holder's life: set on creation, cleared on destruction.
 * setVideoSize fixes the buffer at the video's pixel size, and setScreenRatio sizes the view
 * against its parent, which must lay it out with FrameLayout params.
 */
package com.lorririx.smart.play.view;

import android.content.Context;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The soft player's surface. It keeps the Surface its holder creates, renders the video at the
 * video's own size and is laid out as a share of its parent, centred.
 */
public class StereoVideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Null before the holder's surface is created and after it is destroyed, so callers of
	 * getViewSurface must allow for null.
	 */
	private Surface viewSurface;

	public StereoVideoSurfaceView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public Surface getViewSurface() {
		return viewSurface;
	}

	public void setVideoSize(int width, int height) {
		// Zero or negative sizes are ignored, and the buffer keeps its earlier size.
		if (width > 0 && height > 0) {
			getHolder().setFixedSize(width, height);
		}
	}

	/**
	 * Sizes the view to xRatio of its parent's width and yRatio of its height.
	 */
	public void setScreenRatio(float xRatio, float yRatio) {
		View parent = (View) getParent();
		// A view that is not yet attached has nothing to size against.
		if (parent == null) {
			return;
		}
		// A 1920×1080 parent with ratios 0.5 and 1.0 gives a 960×1080 view, centred. Before the
		// parent is laid out its size is 0, which gives a 0×0 view.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				(int) (parent.getWidth() * xRatio), (int) (parent.getHeight() * yRatio), Gravity.CENTER);
		setLayoutParams(params);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		viewSurface = holder.getSurface();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		viewSurface = null;
	}
}
