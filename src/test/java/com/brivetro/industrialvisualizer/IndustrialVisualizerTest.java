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
import android.service.wallpaper.WallpaperService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallpaper's jobs, run through the service and its engine as WallpaperHost, the host's
 * stand-in, joins them, on a 720 x 1280 display.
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
			draws.add(new Draw(bitmap, left, top, paint == null ? 255 : paint.getAlpha()));
			super.drawBitmap(bitmap, left, top, paint);
		}
	}

	private RecordingCanvas canvas;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		canvas = new RecordingCanvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(
				IndustrialVisualizer.PREFERENCES, Context.MODE_PRIVATE);
	}

	/** The drawable that a bitmap was decoded from, through its copies and scalings. */
	private static int resourceOf(Bitmap bitmap) {
		while (shadowOf(bitmap).getCreatedFromResId() == -1) {
			bitmap = shadowOf(bitmap).getCreatedFromBitmap();
		}
		return shadowOf(bitmap).getCreatedFromResId();
	}

	@Test
	public void loadsAsLiveWallpaper() {
		Context context = RuntimeEnvironment.getApplication();
		List<ResolveInfo> found = context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		assertEquals(1, found.size());
		ServiceInfo info = found.get(0).serviceInfo;
		assertEquals(IndustrialVisualizer.class.getName(), info.name);
		assertEquals(Manifest.permission.BIND_WALLPAPER, info.permission);
		assertEquals(R.xml.wallpaper, info.metaData.getInt(WallpaperService.SERVICE_META_DATA));

		WallpaperHost host = new WallpaperHost(canvas);
		assertNotNull(host.engine);
		// The engine listens to its preferences file.
		prefs.edit().putString(IndustrialVisualizer.PREF_BACKGROUND, "3").commit();
		assertEquals(3, host.service.pref_background);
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
		WallpaperHost host = new WallpaperHost(canvas);
		IndustrialVisualizer s = host.service;
		host.surfaceChanged(canvas);

		assertEquals(R.drawable.b_3, resourceOf(s.b_back));
		assertEquals(720, s.b_back.getWidth());
		assertEquals(1280, s.b_back.getHeight());
		for (int i = 0; i < 7; i++) {
			assertEquals(R.drawable.it_2_red_1_b, resourceOf(s.b_items_back[i]));
			// the defaults for what is not stored: max yellow, mirror dark, markers red
			assertEquals(R.drawable.it_1_red_1 + i * 2, resourceOf(s.b_items[i]));
			assertEquals(R.drawable.it_1_yel_1 + i * 2, resourceOf(s.b_items_max[i]));
			assertEquals(R.drawable.it_1_bla_1 + i * 2, resourceOf(s.b_items_mirror[i]));
			assertEquals(R.drawable.it_1_red_1 + i * 2, resourceOf(s.b_items_top[i]));
			// 4 columns of 180 px; the 72 x 50 tiles keep their ratio
			assertEquals(180, s.b_items[i].getWidth());
			assertEquals(125, s.b_items_mirror[i].getHeight());
		}
		// 1280 / 125 rows, and one more; bars of (11 - 3) / 2 + 1 rows, 7 / 10 of them normal
		assertEquals(4, s.N_draw);
		assertEquals(11, s.mesh_y_count);
		assertEquals(5, s.item_count_max);
		assertEquals(3, s.item_count_norm);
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
		assertFalse(s.pref_engine_reinit);
	}
}
