/*
 * Wraps a Visualizer on audio session 0, the output mix, with its capture size set once while it
 * is still disabled. start and stop switch capturing, getFormattedData refills one reused buffer
 * from it and returns scaled ints, and release frees the Visualizer, after which its other methods
 * cannot use it.
 */
package com.brivetro.industrialvisualizer;

import android.media.audiofx.Visualizer;

/**
 * Captures the sound being played: a Visualizer on the output mix (session 0), read as its FFT.
 */
public class Capture {

	private final Visualizer mVisualizer;
	private final byte[] mFft;

	public Capture(int size) {
		mVisualizer = new Visualizer(0);
		mVisualizer.setCaptureSize(size);
		mFft = new byte[size];
	}

	public void start() {
		mVisualizer.setEnabled(true);
	}

	public void stop() {
		mVisualizer.setEnabled(false);
	}

	public void release() {
		mVisualizer.release();
	}

	/**
	 * Returns the current FFT (interleaved real and imaginary bytes, as Visualizer.getFft gives
	 * them), each value scaled by num / den. While stopped it reads none and returns the last one
	 * read, zeros before the first.
	 */
	public int[] getFormattedData(int num, int den) {
		if (mVisualizer.getEnabled()) {
			mVisualizer.getFft(mFft);
		}
		int[] data = new int[mFft.length];
		for (int i = 0; i < mFft.length; i++) {
			// The byte widens to int before the multiply, and Java's division truncates toward
			// zero. With 3 / 2, -7 gives -10 and 3 gives 4.
			data[i] = mFft[i] * num / den;
		}
		return data;
	}
}
