/*
 * Builds the wallpaper through WallpaperHost, writes settings into its preferences file, and feeds
 * its capture from the fft array. It advances the main looper in 40 ms frames, then checks the
 * service's fields and the drawBitmap calls that RecordingCanvas keeps. setUp gives each test a
 * new canvas. start must run before sound, frames or drawn, because those read host and s. The
 * source holds the fft array itself rather than a copy, so later sound and Arrays.fill calls
 * change what the next frame reads.
 */
package com.brivetro.industrialvisualizer;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.service.wallpaper.WallpaperService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the wallpaper does, run through the service and its engine as WallpaperHost, the
 * host's stand-in, joins them, on a 720 x 1280 display.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IndustrialVisualizerTest {

	/** One drawBitmap call: what was drawn, where, and with which alpha. */
	static class Draw {
		final Bitmap bitmap;
		final float x;
		final float y;
		final int alpha;

		Draw(Bitmap bitmap, float x, float y, int alpha) {
			this.bitmap = bitmap;
			this.x = x;
			this.y = y;
			this.alpha = alpha;
		}
	}

	/** The surface's canvas: it keeps every drawBitmap call. */
	static class RecordingCanvas extends Canvas {
		final List<Draw> draws = new ArrayList<>();

		RecordingCanvas(Bitmap bitmap) {
			super(bitmap);
		}

		@Override
		public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
			// A null paint counts as 255, full opacity, so drawn adds no alpha for it. The call
			// still goes on to Canvas, so the pixels are painted as well.
			draws.add(new Draw(bitmap, left, top, paint == null ? 255 : paint.getAlpha()));
			super.drawBitmap(bitmap, left, top, paint);
		}
	}

	private RecordingCanvas canvas;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// The qualifiers give 360 x 640 dp at xhdpi's density of 2, so this bitmap has the
		// display's size and the surface handed to the engine matches it.
		canvas = new RecordingCanvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
		// This is the file the service reads, named by its own constant, so writes here reach the
		// engine's change listener.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(
				IndustrialVisualizer.PREFERENCES, Context.MODE_PRIVATE);
	}

	/** The drawable that a bitmap was decoded from, through its copies and scalings. */
	private static int resourceOf(Bitmap bitmap) {
		// A copied or scaled shadow bitmap reports -1 for its resource id, so the loop walks back
		// through the bitmaps each was made from until it reaches the decoded one.
		while (shadowOf(bitmap).getCreatedFromResId() == -1) {
			bitmap = shadowOf(bitmap).getCreatedFromBitmap();
		}
		return shadowOf(bitmap).getCreatedFromResId();
	}

	/**
	 * getIdentifier returns 0 for an unknown name, so a wrong name shows up as a failed
	 * comparison.
	 */
	private static int drawable(String name) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "drawable",
				"com.brivetro.industrialvisualizer");
	}

	/** The eight keys that a theme writes. */
	private static final String[] LOOK_KEYS = {IndustrialVisualizer.PREF_BACKGROUND,
			IndustrialVisualizer.PREF_BACKGROUND_ITEM_TYPE,
			IndustrialVisualizer.PREF_BACKGROUND_ITEM_COLOR,
			IndustrialVisualizer.PREF_VISUALIZER_ITEM_TYPE,
			IndustrialVisualizer.PREF_VISUALIZER_ITEM_COLOR,
			IndustrialVisualizer.PREF_VISUALIZER_MAXITEM_COLOR,
			IndustrialVisualizer.PREF_VISUALIZER_ITEM_MIRROR_COLOR,
			IndustrialVisualizer.PREF_VISUALIZER_TOP_COLOR};

	/**
	 * sound reads this array as pairs, (re, im) at bytes 2i and 2i + 1. Each frame copies its
	 * current bytes into the capture.
	 */
	private final byte[] fft = new byte[512];
	private WallpaperHost host;
	private IndustrialVisualizer s;

	private void store(String key, String value) {
		// commit, not apply: the asserts straight after a store expect the listener to have
		// already updated the service's fields.
		prefs.edit().putString(key, value).commit();
	}

	/** Builds the scene from the stored settings and shows it, its capture fed from fft. */
	private void start() {
		host = new WallpaperHost(canvas);
		s = host.service;
		// The scene is built before show starts the capture, so the first frame draws a built
		// scene.
		host.surfaceChanged(canvas);
		// The source is one frame long and loops, so every read returns fft as it stands at that
		// moment.
		host.show(WallpaperHost.frames(new byte[][] {fft}));
	}

	/** Gives the FFT pairs from first up to last (excluded) the value (re, im). */
	private void sound(int first, int last, int re, int im) {
		for (int i = first; i < last; i++) {
			// The magnitude the tests reason with is sqrt(re² + im²), so (6, 8) gives 10 and (12,
			// 16) gives 20.
			fft[2 * i] = (byte) re;
			fft[2 * i + 1] = (byte) im;
		}
	}

	/** Runs the given frames and returns what the last one drew visibly in the column. */
	private String frames(int count, int column) {
		// count must be at least 1. Clearing between the two runs leaves only the last frame's
		// draws for drawn to read.
		host.runFrames(count - 1);
		canvas.draws.clear();
		host.runFrames(1);
		return drawn(column);
	}

	/**
	 * The visible tiles drawn in a column: n, m, t, r for the normal, max, top and mirror sets
	 * (? for a tile that is not the mesh's variant of its cell), the screen row, and the alpha
	 * where it isn't 255.
	 */
	private String drawn(int column) {
		StringBuilder out = new StringBuilder();
		for (Draw d : canvas.draws) {
			// A column's x is 720 over N_draw times the column, compared exactly as a float. With
			// the default 5 columns, column 1 sits at x 144. The 720 assumes the canvas from
			// setUp.
			if (d.bitmap == s.b_back || d.alpha == 0 || d.x != column * 720f / s.N_draw) {
				continue;
			}
			// At 5 columns a tile is 144 px wide and, keeping 72 x 50, 100 px high, so y 900
			// rounds to row 9.
			int row = Math.round(d.y / s.height_item);
			int v = s.mesh[row][column];
			out.append(d.bitmap == s.b_items[v] ? " n" : d.bitmap == s.b_items_max[v] ? " m"
					: d.bitmap == s.b_items_top[v] ? " t" : d.bitmap == s.b_items_mirror[v] ? " r"
					: " ?").append(row).append(d.alpha == 255 ? "" : "@" + d.alpha);
		}
		// Trimming removes the leading space. A column with nothing visible gives "", which the
		// tests compare against.
		return out.toString().trim();
	}

	/** The stored values of the eight look keys, in a row. */
	private String lookKeys() {
		String values = "";
		for (String key : LOOK_KEYS) {
			// An unset key adds the text null, so a missing write shows in the result.
			values += prefs.getString(key, null);
		}
		return values;
	}

	private int frameCount() {
		int frames = 0;
		for (Draw d : canvas.draws) {
			// Every drawn frame draws b_back once, so these draws count the frames.
			frames += d.bitmap == s.b_back ? 1 : 0;
		}
		return frames;
	}

	@Test
	public void loadsAsLiveWallpaper() {
		Context context = RuntimeEnvironment.getApplication();
		// GET_META_DATA fills metaData, so the wallpaper XML reference can be read below.
		List<ResolveInfo> found = context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		assertEquals(1, found.size());
		ServiceInfo info = found.get(0).serviceInfo;
		assertEquals(IndustrialVisualizer.class.getName(), info.name);
		assertEquals(Manifest.permission.BIND_WALLPAPER, info.permission);
		assertEquals(R.xml.wallpaper, info.metaData.getInt(WallpaperService.SERVICE_META_DATA));

		host = new WallpaperHost(canvas);
		assertNotNull(host.engine);
		// The engine listens to its preferences file.
		store(IndustrialVisualizer.PREF_BACKGROUND, "3");
		assertEquals(3, host.service.pref_background);
		// The new value is in the field at once, while the rebuild is only flagged.
		// changedSettingIsReadAtOnceAndBuiltAtTheNextFrame shows when it happens.
		assertTrue(host.service.pref_engine_reinit);
	}

	@Test
	public void surfaceChangeBuildsSceneFromStoredSettings() {
		prefs.edit().putString(IndustrialVisualizer.PREF_BACKGROUND, "2")
				.putString(IndustrialVisualizer.PREF_BACKGROUND_ITEM_TYPE, "1")
				.putString(IndustrialVisualizer.PREF_BACKGROUND_ITEM_COLOR, "3")
				.putString(IndustrialVisualizer.PREF_VISUALIZER_ITEM_COLOR, "3")
				.putString(IndustrialVisualizer.PREF_BACKGROUND_MESH, "0")
				.putString(IndustrialVisualizer.PREF_VISUALIZER_ALIGN, "1")
				.putBoolean(IndustrialVisualizer.PREF_BACKGROUND_ITEM_ENABLE, false).commit();
		host = new WallpaperHost(canvas);
		s = host.service;
		// No show and no frame here: the surface change alone builds the scene.
		host.surfaceChanged(canvas);

		assertEquals(R.drawable.b_3, resourceOf(s.b_back));
		assertEquals(720, s.b_back.getWidth());
		assertEquals(1280, s.b_back.getHeight());
		for (int i = 0; i < 7; i++) {
			assertEquals(R.drawable.it_2_red_1_b, resourceOf(s.b_items_back[i]));
			// the defaults for what is not stored: max yellow, mirror dark, markers red
			assertEquals(drawable("it_1_red_" + (i + 1)), resourceOf(s.b_items[i]));
			assertEquals(drawable("it_1_yel_" + (i + 1)), resourceOf(s.b_items_max[i]));
			assertEquals(drawable("it_1_bla_" + (i + 1)), resourceOf(s.b_items_mirror[i]));
			assertEquals(drawable("it_1_red_" + (i + 1)), resourceOf(s.b_items_top[i]));
			// 4 columns of 180 px; the 72 x 50 tiles keep their ratio
			assertEquals(180, s.b_items[i].getWidth());
			// 180 * 50 / 72 = 125.
			assertEquals(125, s.b_items_mirror[i].getHeight());
		}
		// 1280 / 125 rows, and one more; bars of (11 - 3) / 2 + 1 rows, 7 / 10 of them normal
		assertEquals(4, s.N_draw);
		assertEquals(11, s.mesh_y_count);
		assertEquals(5, s.item_count_max);
		assertEquals(3, s.item_count_norm);
		// 5 rows of 125 px each.
		assertEquals(625f, s.item_range, 0f);
		// bottom alignment: the base row is the last one
		assertEquals(11, s.item_y_offset);
		assertEquals(7, s.item_D_top_value);
		for (int[] row : s.mesh) {
			for (int variant : row) {
				assertTrue(variant >= 0 && variant < 7);
			}
		}
		// background tiles off: b_back holds the background alone
		assertEquals(1, shadowOf(s.b_back).getDescription().split("\n").length);

		// A rebuild releases the old bitmaps; with the tiles on, it paints all 11 x 4 of them.
		Bitmap old = s.b_back;
		prefs.edit().putBoolean(IndustrialVisualizer.PREF_BACKGROUND_ITEM_ENABLE, true)
				.putString(IndustrialVisualizer.PREF_VISUALIZER_ALIGN, "0").commit();
		host.surfaceChanged(canvas);
		assertTrue(old.isRecycled());
		assertEquals(1 + 44, shadowOf(s.b_back).getDescription().split("\n").length);
		assertEquals(7, s.item_y_offset);
		// A surface change builds at once and leaves no rebuild pending.
		assertFalse(s.pref_engine_reinit);

		// A surface wider than the display, as on a scrolling home screen: the scene fills it.
		host.surfaceChanged(new Canvas(Bitmap.createBitmap(1440, 1280, Bitmap.Config.ARGB_8888)));
		assertEquals(1440, s.b_back.getWidth());
		// 1440 / 4 columns.
		assertEquals(360, s.b_items[0].getWidth());
	}

	@Test
	public void drawsBarsThatFollowTheSoundEvery40msWhileVisible() {
		// With the mirror off, only bar tiles show below the base row.
		prefs.edit().putBoolean(IndustrialVisualizer.PREF_VISUALIZER_MIRROR_ENABLE, false).commit();
		start();
		// Band 0 gets magnitude 10. Bands 1 to 4 stay silent.
		sound(0, 25, 6, 8);
		canvas.draws.clear();
		host.runFrames(10);
		// One frame every 40 ms while visible.
		assertEquals(10, frameCount());
		// A steady band stands at its peak: 7 rows up from the base row 9, 4 of them normal; the
		// partial row above has nothing left (alpha 0).
		assertEquals("n9 n8 n7 n6 m5 m4 m3", frames(1, 0));
		for (int column = 1; column < 5; column++) {
			assertEquals("", drawn(column));
		}
		// Silence: the smoothed value falls to about half the peak, the partial row shows its
		// filled share.
		Arrays.fill(fft, (byte) 0);
		assertEquals("n9 n8 n7 n6@128", frames(1, 0));

		host.engine.onVisibilityChanged(false);
		// Hiding stops the capture as well as the frames.
		assertFalse(host.visualizer().getEnabled());
		canvas.draws.clear();
		host.runFrames(10);
		assertEquals(0, frameCount());
		// A surface change while hidden draws one frame from the stopped capture.
		host.surfaceChanged(canvas);
		host.runFrames(10);
		assertEquals(1, frameCount());

		host.engine.onVisibilityChanged(true);
		assertTrue(host.visualizer().getEnabled());
		// Destroying the surface stops frames even while the wallpaper is visible.
		host.engine.onSurfaceDestroyed(host.holder);
		canvas.draws.clear();
		host.runFrames(10);
		assertEquals(0, frameCount());
	}

	@Test
	public void captureReadsTheVisualizersFft() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		List<String> permissions = Arrays.asList(context.getPackageManager().getPackageInfo(
				context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		assertTrue(permissions.contains(Manifest.permission.RECORD_AUDIO));
		assertTrue(permissions.contains(Manifest.permission.MODIFY_AUDIO_SETTINGS));
		start();
		Visualizer visualizer = host.visualizer();
		assertEquals(512, visualizer.getCaptureSize());
		assertTrue(visualizer.getEnabled());
		fft[0] = -7;
		fft[1] = 100;
		fft[511] = 3;
		host.runFrames(1);
		// M_capture keeps the bytes as they were read, sign included.
		assertEquals(-7, s.M_capture[0]);
		assertEquals(100, s.M_capture[1]);
		assertEquals(3, s.M_capture[511]);
		// A second read from the same capture: -7 * 3 / 2 truncates to -10, and 3 * 3 / 2 to 4.
		int[] scaled = s.mCapture.getFormattedData(3, 2);
		assertEquals(512, scaled.length);
		assertEquals(-10, scaled[0]);
		assertEquals(150, scaled[1]);
		assertEquals(4, scaled[511]);

		host.engine.onVisibilityChanged(false);
		assertFalse(visualizer.getEnabled());
		// A new engine releases the capture that the earlier one left.
		s.onCreateEngine();
		assertNull(s.mCapture);
		// The old Visualizer is released, so any use of it throws.
		assertThrows(IllegalStateException.class, visualizer::getEnabled);
	}

	@Test
	public void peakMarkersFallAtTheirSpeedOrHoldWithTheBar() {
		prefs.edit().putBoolean(IndustrialVisualizer.PREF_VISUALIZER_TOP_ENABLE, true)
				.putBoolean(IndustrialVisualizer.PREF_VISUALIZER_MIRROR_ENABLE, false).commit();
		// Choice 1 sets pref_visualizer_top_speed to 3, the frames a falling marker takes per row.
		store(IndustrialVisualizer.PREF_VISUALIZER_TOP_SPEED, "1");
		start();
		sound(0, 25, 6, 8);
		// The marker sits on the row above the full bar (rows 9 to 3), none over a silent band.
		assertEquals("n9 n8 n7 n6 m5 m4 m3 t1", frames(10, 0));
		assertEquals("", drawn(1));
		// Silence: the marker falls one row every 3 frames.
		Arrays.fill(fft, (byte) 0);
		List<Integer> rows = new ArrayList<>();
		for (int k = 0; k < 12; k++) {
			// Keeps what follows the last t, the marker's row. All 12 frames must draw a marker,
			// or valueOf fails on the empty string.
			String marker = frames(1, 0).replaceAll(".*t", "");
			rows.add(Integer.valueOf(marker));
		}
		// Comparing each row with the one three frames later holds whichever frame the 3-frame
		// step begins on.
		for (int k = 0; k + 3 < rows.size(); k++) {
			assertEquals(rows.get(k) + 1, (int) rows.get(k + 3));
		}

		// Held: the marker follows the bar and shows while its value is not zero.
		store(IndustrialVisualizer.PREF_VISUALIZER_TOP_HOLD, "1");
		sound(0, 25, 6, 8);
		assertEquals("n9 n8 n7 n6 m5 m4 m3 t1", frames(10, 0));
		Arrays.fill(fft, (byte) 0);
		// The held marker sits on row 5, just above the partial row 6.
		assertEquals("n9 n8 n7 n6@128 t5", frames(1, 0));
		assertEquals("", frames(4, 0));
		assertEquals("", drawn(1));
	}

	@Test
	public void mirrorFadesBelowTheBaseRowUnlessAlignedToTheBottom() {
		start();
		sound(0, 25, 6, 8);
		assertEquals("n9 n8 n7 n6 m5 m4 m3 r10@200 r11@100 r12@66", frames(10, 0));
		// Half the bar: half the mirror's three rows, the partial one faded by its share.
		Arrays.fill(fft, (byte) 0);
		assertEquals("n9 n8 n7 n6@128 r10@200 r11@100", frames(1, 0));
		store(IndustrialVisualizer.PREF_VISUALIZER_ALIGN, "1");
		sound(0, 25, 6, 8);
		// Bottom alignment moves the base row to the last row, 12, which leaves no rows below it
		// for the mirror.
		assertEquals("n12 n11 n10 n9 m8 m7 m6", frames(10, 0));
	}

	@Test
	@Config(instrumentedPackages = "com.brivetro.industrialvisualizer")
	public void idleBarsMoveAfter4500msWithoutSound() {
		prefs.edit().putBoolean(IndustrialVisualizer.PREF_VISUALIZER_NOSOUND_ENABLE, true)
				.putBoolean(IndustrialVisualizer.PREF_VISUALIZER_MIRROR_ENABLE, false).commit();
		start();
		sound(0, 25, 6, 8);
		// One frame with sound, so band 0 counts as having had sound.
		host.runFrames(1);
		Arrays.fill(fft, (byte) 0);
		// 112 silent frames are 4480 ms: still nothing.
		frames(112, 0);
		for (int column = 0; column < 5; column++) {
			assertEquals("", drawn(column));
		}
		// The next frame passes 4500 ms: bands that never had sound stand at their new peaks.
		frames(1, 0);
		for (int column = 1; column < 5; column++) {
			// Column 0 is left out: only bands that never had sound are checked.
			assertEquals("n9 n8 n7 n6 m5 m4 m3", drawn(column));
		}
		// A frame with sound restarts the wait.
		sound(0, 25, 6, 8);
		host.runFrames(1);
		Arrays.fill(fft, (byte) 0);
		// 100 frames are 4000 ms, short of 4500.
		frames(100, 0);
		for (int column = 0; column < 5; column++) {
			assertEquals("", drawn(column));
		}
	}

	@Test
	public void changedSettingIsReadAtOnceAndBuiltAtTheNextFrame() {
		start();
		// The choice plus 4 gives the column count, so 3 gives 7.
		store(IndustrialVisualizer.PREF_BACKGROUND_MESH, "3");
		assertEquals(7, s.pref_background_mesh);
		assertTrue(s.pref_engine_reinit);
		// The old 5 columns remain until a frame rebuilds.
		assertEquals(5, s.N_draw);
		host.runFrames(1);
		assertEquals(7, s.N_draw);
		assertEquals(7, s.mesh[0].length);
		assertFalse(s.pref_engine_reinit);
	}

	@Test
	public void themeWritesItsPresetAndTheSceneIsRebuiltOnce() {
		start();
		store(IndustrialVisualizer.PREF_THEME, "4");
		assertEquals("32124023", lookKeys());
		// The keys are written at once, but the bitmaps keep the old theme until the next frame.
		assertEquals(R.drawable.b_1, resourceOf(s.b_back));

		host.runFrames(1);
		Bitmap back = s.b_back;
		assertEquals(R.drawable.b_4, resourceOf(back));
		assertEquals(R.drawable.it_3_whi_1, resourceOf(s.b_items_back[0]));
		assertEquals(R.drawable.it_3_yel_1, resourceOf(s.b_items[0]));
		assertEquals(R.drawable.it_3_ora_1, resourceOf(s.b_items_max[0]));
		assertEquals(R.drawable.it_3_bla_1, resourceOf(s.b_items_mirror[0]));
		assertEquals(R.drawable.it_3_red_1, resourceOf(s.b_items_top[6]));
		host.runFrames(1);
		// Eight keys changed, yet the second frame leaves b_back the same object, so there was
		// only one rebuild.
		assertSame(back, s.b_back);
	}

	@Test
	public void captureIsAveragedIntoBandsSmoothedAndScaledToTheFallingPeak() {
		start();
		// Band 0 (pairs 0 to 24) at magnitude 10, band 1 at 20 / 25 = 0.8, and pairs 125 to 127,
		// past the last band, loud.
		sound(0, 25, 6, 8);
		sound(25, 26, 12, 16);
		sound(125, 128, 60, 80);
		host.runFrames(10);
		// Each band is scaled to its own peak, so band 1's steady 0.8 draws as high as band 0's
		// 10.
		assertEquals(700f, s.M_draw[0], 0.01f);
		assertEquals(700f, s.M_draw[1], 0.01f);
		for (int band = 2; band < 5; band++) {
			assertFalse(s.M_draw[band] > 0);
		}
		// Band 0 averages 13 * 10 / 25 = 5.2; smoothed 0.5 * 5.2 + 0.5 * 10 = 7.6 against the
		// peak 10 - 0.015.
		sound(13, 25, 0, 0);
		host.runFrames(1);
		assertEquals(7.6f / 9.985f * 700, s.M_draw[0], 0.01f);
		assertEquals(700f, s.M_draw[1], 0.01f);
		// Silence: the older frames fade out with weights 0.3, 0.1, 0.1; band 0's peak falls
		// 0.015 a frame, band 1's, under 1, stays.
		Arrays.fill(fft, (byte) 0);
		// Weights run 0.5 for the current frame, then 0.3, 0.1 and 0.1. Band 0's first silent
		// frame is 0.5 * 0 + 0.3 * 5.2 + 0.1 * 10 + 0.1 * 10 = 3.56, over the peak 10 - 2 * 0.015
		// = 9.97. Band 1 is (0.3 + 0.1 + 0.1) * 0.8 = 0.4, over 0.8, which is half of 700.
		float[][] expected = {{3.56f / 9.97f * 700, 350}, {1.52f / 9.955f * 700, 140},
				{0.52f / 9.94f * 700, 70}, {0, 0}};
		for (float[] frame : expected) {
			host.runFrames(1);
			assertEquals(frame[0], s.M_draw[0], 0.01f);
			assertEquals(frame[1], s.M_draw[1], 0.01f);
		}
	}

	@Test
	public void settingsMapToColumnsAndMarkerSpeeds() {
		host = new WallpaperHost(canvas);
		s = host.service;
		// Columns are the choice plus 4, up to 16. Both 12 and -1 give 16.
		String[][] meshes = {{"0", "4"}, {"11", "15"}, {"12", "16"}, {"-1", "16"}};
		for (String[] mesh : meshes) {
			store(IndustrialVisualizer.PREF_BACKGROUND_MESH, mesh[0]);
			assertEquals(Integer.parseInt(mesh[1]), s.pref_background_mesh);
		}
		String[][] speeds = {{"0", "1"}, {"1", "3"}, {"2", "7"}};
		for (String[] speed : speeds) {
			store(IndustrialVisualizer.PREF_VISUALIZER_TOP_SPEED, speed[0]);
			assertEquals(Integer.parseInt(speed[1]), s.pref_visualizer_top_speed);
		}
	}

	@Test
	public void outOfRangeChoicesTakeTheLastVariant() {
		for (String key : LOOK_KEYS) {
			// 9 is past the end of every list.
			store(key, "9");
		}
		host = new WallpaperHost(canvas);
		s = host.service;
		host.surfaceChanged(canvas);
		assertEquals(R.drawable.b_7, resourceOf(s.b_back));
		assertEquals(R.drawable.it_5_ora_1_b, resourceOf(s.b_items_back[0]));
		for (Bitmap[] set : new Bitmap[][] {s.b_items, s.b_items_max, s.b_items_mirror,
				s.b_items_top}) {
			assertEquals(R.drawable.it_5_ora_1, resourceOf(set[0]));
		}
		store(IndustrialVisualizer.PREF_THEME, "9");
		// Theme 9 writes the last theme's preset.
		assertEquals("14541233", lookKeys());
	}

	@Test
	public void withoutSmoothingPartialRowsAreDrawnWhole() {
		prefs.edit().putBoolean(IndustrialVisualizer.PREF_VISUALIZER_SMOOTH, false).commit();
		start();
		sound(0, 25, 6, 8);
		host.runFrames(10);
		Arrays.fill(fft, (byte) 0);
		// Compared with the smoothed case, row 6 loses its @128 and the second mirror row keeps
		// alpha 200.
		assertEquals("n9 n8 n7 n6 r10@200 r11@200", frames(1, 0));
	}
}
