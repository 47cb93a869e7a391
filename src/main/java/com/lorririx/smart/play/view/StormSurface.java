/*
 * A flipper of three surfaces, one per base player kind, showing one at a time. The constructor
 * fixes their order: the inflated layout supplies the system surface, then the stereo and sys-plus
 * surfaces are added after it. setDisplaySurface and resetDisplayChild switch between them by
 * child index.
 */
package com.lorririx.smart.play.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.widget.ViewFlipper;

import com.lorririx.smart.library.R;

/**
 * Holds the surfaces the base players draw on and shows one at a time: the system player's
 * surface (the first child), the soft player's stereo surface and the sys-plus surface.
 */
public class StormSurface extends ViewFlipper {

	private SurfaceView sysSurface;
	private StereoVideoSurfaceView softSurface;
	private SurfaceView sysPlushSurface;

	public StormSurface(Context context) {
		this(context, null);
	}

	public StormSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot true puts the layout's views straight into this flipper, so findViewById
		// below can reach the system surface.
		LayoutInflater.from(context).inflate(R.layout.storm_surface, this, true);
		sysSurface = findViewById(R.id.sysSurface);
		softSurface = new StereoVideoSurfaceView(context);
		// Added after the inflated children, so its index comes after theirs.
		addView(softSurface);
		sysPlushSurface = new SurfaceView(context);
		addView(sysPlushSurface);
	}

	public SurfaceView getSysSurface() {
		return sysSurface;
	}

	public SurfaceView getSoftSurface() {
		return softSurface;
	}

	public SurfaceView getSysPlushSurface() {
		return sysPlushSurface;
	}

	/**
	 * Shows the given surface and hides the others.
	 */
	public void setDisplaySurface(SurfaceView surfaceView) {
		int index = indexOfChild(surfaceView);
		// A view that is not a child gives -1 and is ignored, and the surface already shown is not
		// set again.
		if (index >= 0 && index != getDisplayedChild()) {
			setDisplayedChild(index);
		}
	}

	public void resetDisplayChild() {
		// Index 0 is the system surface.
		setDisplayedChild(0);
	}
}
