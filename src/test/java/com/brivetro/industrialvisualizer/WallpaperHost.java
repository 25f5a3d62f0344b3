/*
 * Sets the service up through Robolectric and takes an engine from it. That engine's SurfaceHolder
 * gets a Surface whose lockCanvas always returns the one given canvas and whose
 * unlockCanvasAndPost does nothing, so every frame draws on that canvas. The constructor runs
 * onCreate and onSurfaceCreated. surfaceChanged must come before frames can draw a built scene,
 * and show needs the capture the engine made, because it reaches into service.mCapture. runFrames
 * moves virtual time on the main looper, which is where the frames run.
 */
package com.brivetro.industrialvisualizer;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for Android, the wallpaper's host, under Robolectric: it creates the service as the
 * system does, takes its engine, hands it a surface that draws on the given canvas, drives the
 * engine's life cycle and its frames, and feeds the capture from a source of FFT frames.
 */
class WallpaperHost {

	final IndustrialVisualizer service;
	final WallpaperService.Engine engine;
	final SurfaceHolder holder;

	WallpaperHost(final Canvas canvas) {
		service = Robolectric.setupService(IndustrialVisualizer.class);
		engine = service.onCreateEngine();
		holder = engine.getSurfaceHolder();
		Surface surface = new Surface() {
			@Override
			public Canvas lockCanvas(Rect dirty) {
				return canvas;
			}

			@Override
			public void unlockCanvasAndPost(Canvas c) {
			}
		};
		// The private mSurface is replaced by reflection, so the holder locks the anonymous
		// Surface above.
		ReflectionHelpers.setField(holder, "mSurface", surface);
		// The system allows drawing when it attaches the engine to its window.
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
	}

	/** The surface takes the canvas's size, as the system's first layout gives it. */
	void surfaceChanged(Canvas canvas) {
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, canvas.getWidth(),
				canvas.getHeight());
	}

	/** Shows the wallpaper and feeds the capture that it starts from source. */
	void show(ShadowVisualizer.VisualizerSource source) {
		engine.onVisibilityChanged(true);
		// The source is set after visibility starts the capture but before the looper runs, so
		// every frame reads from it.
		shadowOf(visualizer()).setSource(source);
	}

	Visualizer visualizer() {
		// Reflection reaches the private Visualizer of the service's current Capture.
		return ReflectionHelpers.getField(service.mCapture, "mVisualizer");
	}

	/** Lets the main looper run for this many 40 ms frames. */
	void runFrames(int frames) {
		// Each frame is 40 ms of virtual time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40L * frames));
	}

	void hideAndDestroy() {
		// Runs in the reverse of the constructor and show.
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(holder);
		engine.onDestroy();
	}

	/**
	 * A source that hands out frame k of the given FFT frames (Visualizer.getFft's layout) on
	 * the k-th read, looping.
	 */
	static ShadowVisualizer.VisualizerSource frames(final byte[][] frames) {
		return new ShadowVisualizer.VisualizerSource() {
			int read = 0;

			@Override
			public int getFft(byte[] fft) {
				// read++ % length loops: with 3 frames, reads 0 to 3 return frames 0, 1, 2, 0.
				// Math.min copies only what both arrays hold, and the rest of fft keeps its old
				// bytes.
				byte[] frame = frames[read++ % frames.length];
				System.arraycopy(frame, 0, fft, 0, Math.min(frame.length, fft.length));
				return Visualizer.SUCCESS;
			}
		};
	}
}
