/*
 * Runs as a JUnit test so that Robolectric provides Android. It splits the fft file into 512-byte
 * frames, lets the wallpaper draw the given number of frames from them, and saves the screen
 * bitmap. NATIVE graphics mode makes Robolectric paint real pixels into that bitmap, so the PNG
 * shows the scene.
 */
package com.brivetro.industrialvisualizer;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * The start: runs the wallpaper in its host's stand-in (WallpaperHost) on a 720 x 1280 display,
 * fed from a file of raw FFT frames, and writes the last frame as a PNG. System properties:
 * fft (the file, 512 bytes a frame), frames (how many 40 ms frames), png (the picture).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperStart {

	@Test
	public void start() throws Exception {
		byte[] file = Files.readAllBytes(Paths.get(System.getProperty("fft")));
		// Integer division drops a trailing partial frame: a 1300-byte file gives 2 frames and
		// leaves its last 276 bytes unused.
		byte[][] fft = new byte[file.length / 512][];
		for (int k = 0; k < fft.length; k++) {
			fft[k] = Arrays.copyOfRange(file, k * 512, k * 512 + 512);
		}
		Bitmap screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);

		WallpaperHost host = new WallpaperHost(canvas);
		host.surfaceChanged(canvas);
		host.show(WallpaperHost.frames(fft));
		// The default of 50 frames is 2 seconds.
		host.runFrames(Integer.getInteger("frames", 50));
		try (OutputStream out = new FileOutputStream(System.getProperty("png"))) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Stopping the wallpaper after the PNG is written leaves the saved picture at the last
		// frame drawn.
		host.hideAndDestroy();
	}
}
