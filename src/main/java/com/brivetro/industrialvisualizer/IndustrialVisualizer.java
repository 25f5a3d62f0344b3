/*
 * Runs a live wallpaper that draws a grid of tiles over a background picture, with a column of
 * tiles for each band of captured data that rises and falls every frame. When the surface size is
 * known, onEngineInit reads the stored settings, loads and scales the tile bitmaps through
 * onBitmapLoad, fills a random mesh of tile variants and works out row counts and offsets. Each 40
 * ms tick of draw locks the canvas and calls onDraw. onDraw copies the prepared background, turns
 * the latest Capture data into band heights in onCapture, then paints bars, peak markers and
 * reflections in onVisualizerDraw. A preference change only sets a flag, and the next frame
 * rebuilds everything. All of this state lives in fields of the service, so every engine it
 * creates reads and writes the same arrays and bitmaps.
 */
package com.brivetro.industrialvisualizer;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.util.Arrays;
import java.util.Random;

/**
 * Hosts the wallpaper engine and keeps all drawing state as plain fields, so the bitmaps, the mesh
 * and the band arrays belong to the service instance rather than to any one engine.
 */
public class IndustrialVisualizer extends WallpaperService {

	/**
	 * Each call builds a new engine, whose constructor reallocates the shared bitmap and band
	 * arrays and releases any Capture that an earlier engine of this service left in mCapture.
	 */
	@Override
	public Engine onCreateEngine() {
		return new IndustrialVisualizerEngine();
	}

	// //////////////////////////////////////////////////////////////////////////
	private void onBitmapLoad() {

		// Maps the background, tile type and color settings to drawable ids, then decodes each one
		// into a mutable ARGB_8888 copy in b_back and the five seven-slot arrays. It reads the
		// pref_ fields, so onPreferencesInit must run first. It overwrites the array slots without
		// recycling them, which is why onEngineInit calls onClean before it. Sizes stay as
		// decoded, and onEngineInit scales them afterwards.
		Resources r = getResources();

		// Stays 0 only until the chain below runs, and the last branch of that chain catches every
		// value the earlier tests miss.
		int b_id_back = 0;

		// Each array has one slot per variant. The mesh later stores a slot index from 0 to 6 for
		// every cell, so all seven slots must be filled for every type and color, or a decode
		// below fails on id 0.
		int[] b_id_items_back = new int[b_count];
		int[] b_id_items = new int[b_count];
		int[] b_id_items_max = new int[b_count];
		int[] b_id_items_top = new int[b_count];
		int[] b_id_items_mirror = new int[b_count];

		// Values 0 to 5 pick their own picture, and any other value, negatives included, falls
		// through to b_7.
		if (pref_background == 0) {
			b_id_back = R.drawable.b_1;
		} else if (pref_background == 1) {
			b_id_back = R.drawable.b_2;
		} else if (pref_background == 2) {
			b_id_back = R.drawable.b_3;
		} else if (pref_background == 3) {
			b_id_back = R.drawable.b_4;
		} else if (pref_background == 4) {
			b_id_back = R.drawable.b_5;
		} else if (pref_background == 5) {
			b_id_back = R.drawable.b_6;
		} else {
			b_id_back = R.drawable.b_7;
		}

		// For background tiles, type 0 has seven distinct drawables per color. Types 1 to 4 put
		// one drawable in all seven slots, so for those types the random mesh index makes no
		// visible difference. Colors 0 to 4 are tested one by one, and any other color value takes
		// the final branch.
		if (pref_background_item_type == 0) {
			if (pref_background_item_color == 0) {
				b_id_items_back[0] = R.drawable.it_1_ora_1_b;
				b_id_items_back[1] = R.drawable.it_1_ora_2_b;
				b_id_items_back[2] = R.drawable.it_1_ora_3_b;
				b_id_items_back[3] = R.drawable.it_1_ora_4_b;
				b_id_items_back[4] = R.drawable.it_1_ora_5_b;
				b_id_items_back[5] = R.drawable.it_1_ora_6_b;
				b_id_items_back[6] = R.drawable.it_1_ora_7_b;
			} else if (pref_background_item_color == 1) {
				b_id_items_back[0] = R.drawable.it_1_whi_1_b;
				b_id_items_back[1] = R.drawable.it_1_whi_2_b;
				b_id_items_back[2] = R.drawable.it_1_whi_3_b;
				b_id_items_back[3] = R.drawable.it_1_whi_4_b;
				b_id_items_back[4] = R.drawable.it_1_whi_5_b;
				b_id_items_back[5] = R.drawable.it_1_whi_6_b;
				b_id_items_back[6] = R.drawable.it_1_whi_7_b;
			} else if (pref_background_item_color == 2) {
				b_id_items_back[0] = R.drawable.it_1_bla_1_b;
				b_id_items_back[1] = R.drawable.it_1_bla_2_b;
				b_id_items_back[2] = R.drawable.it_1_bla_3_b;
				b_id_items_back[3] = R.drawable.it_1_bla_4_b;
				b_id_items_back[4] = R.drawable.it_1_bla_5_b;
				b_id_items_back[5] = R.drawable.it_1_bla_6_b;
				b_id_items_back[6] = R.drawable.it_1_bla_7_b;
			} else if (pref_background_item_color == 3) {
				b_id_items_back[0] = R.drawable.it_1_red_1_b;
				b_id_items_back[1] = R.drawable.it_1_red_2_b;
				b_id_items_back[2] = R.drawable.it_1_red_3_b;
				b_id_items_back[3] = R.drawable.it_1_red_4_b;
				b_id_items_back[4] = R.drawable.it_1_red_5_b;
				b_id_items_back[5] = R.drawable.it_1_red_6_b;
				b_id_items_back[6] = R.drawable.it_1_red_7_b;
			} else if (pref_background_item_color == 4) {
				b_id_items_back[0] = R.drawable.it_1_yel_1_b;
				b_id_items_back[1] = R.drawable.it_1_yel_2_b;
				b_id_items_back[2] = R.drawable.it_1_yel_3_b;
				b_id_items_back[3] = R.drawable.it_1_yel_4_b;
				b_id_items_back[4] = R.drawable.it_1_yel_5_b;
				b_id_items_back[5] = R.drawable.it_1_yel_6_b;
				b_id_items_back[6] = R.drawable.it_1_yel_7_b;
			} else {
				b_id_items_back[0] = R.drawable.it_1_gre_1;
				b_id_items_back[1] = R.drawable.it_1_gre_2;
				b_id_items_back[2] = R.drawable.it_1_gre_3;
				b_id_items_back[3] = R.drawable.it_1_gre_4;
				b_id_items_back[4] = R.drawable.it_1_gre_5;
				b_id_items_back[5] = R.drawable.it_1_gre_6;
				b_id_items_back[6] = R.drawable.it_1_gre_7;
			}
		} else if (pref_background_item_type == 1) {
			if (pref_background_item_color == 0) {
				b_id_items_back[0] = R.drawable.it_2_gre_1_b;
				b_id_items_back[1] = R.drawable.it_2_gre_1_b;
				b_id_items_back[2] = R.drawable.it_2_gre_1_b;
				b_id_items_back[3] = R.drawable.it_2_gre_1_b;
				b_id_items_back[4] = R.drawable.it_2_gre_1_b;
				b_id_items_back[5] = R.drawable.it_2_gre_1_b;
				b_id_items_back[6] = R.drawable.it_2_gre_1_b;
			} else if (pref_background_item_color == 1) {
				b_id_items_back[0] = R.drawable.it_2_whi_1_b;
				b_id_items_back[1] = R.drawable.it_2_whi_1_b;
				b_id_items_back[2] = R.drawable.it_2_whi_1_b;
				b_id_items_back[3] = R.drawable.it_2_whi_1_b;
				b_id_items_back[4] = R.drawable.it_2_whi_1_b;
				b_id_items_back[5] = R.drawable.it_2_whi_1_b;
				b_id_items_back[6] = R.drawable.it_2_whi_1_b;
			} else if (pref_background_item_color == 2) {
				b_id_items_back[0] = R.drawable.it_2_blu_1_b;
				b_id_items_back[1] = R.drawable.it_2_blu_1_b;
				b_id_items_back[2] = R.drawable.it_2_blu_1_b;
				b_id_items_back[3] = R.drawable.it_2_blu_1_b;
				b_id_items_back[4] = R.drawable.it_2_blu_1_b;
				b_id_items_back[5] = R.drawable.it_2_blu_1_b;
				b_id_items_back[6] = R.drawable.it_2_blu_1_b;
			} else if (pref_background_item_color == 3) {
				b_id_items_back[0] = R.drawable.it_2_red_1_b;
				b_id_items_back[1] = R.drawable.it_2_red_1_b;
				b_id_items_back[2] = R.drawable.it_2_red_1_b;
				b_id_items_back[3] = R.drawable.it_2_red_1_b;
				b_id_items_back[4] = R.drawable.it_2_red_1_b;
				b_id_items_back[5] = R.drawable.it_2_red_1_b;
				b_id_items_back[6] = R.drawable.it_2_red_1_b;
			} else if (pref_background_item_color == 4) {
				b_id_items_back[0] = R.drawable.it_2_yel_1_b;
				b_id_items_back[1] = R.drawable.it_2_yel_1_b;
				b_id_items_back[2] = R.drawable.it_2_yel_1_b;
				b_id_items_back[3] = R.drawable.it_2_yel_1_b;
				b_id_items_back[4] = R.drawable.it_2_yel_1_b;
				b_id_items_back[5] = R.drawable.it_2_yel_1_b;
				b_id_items_back[6] = R.drawable.it_2_yel_1_b;
			} else {
				b_id_items_back[0] = R.drawable.it_2_ora_1_b;
				b_id_items_back[1] = R.drawable.it_2_ora_1_b;
				b_id_items_back[2] = R.drawable.it_2_ora_1_b;
				b_id_items_back[3] = R.drawable.it_2_ora_1_b;
				b_id_items_back[4] = R.drawable.it_2_ora_1_b;
				b_id_items_back[5] = R.drawable.it_2_ora_1_b;
				b_id_items_back[6] = R.drawable.it_2_ora_1_b;
			}
		} else if (pref_background_item_type == 2) {
			if (pref_background_item_color == 0) {
				b_id_items_back[0] = R.drawable.it_3_ora_1;
				b_id_items_back[1] = R.drawable.it_3_ora_1;
				b_id_items_back[2] = R.drawable.it_3_ora_1;
				b_id_items_back[3] = R.drawable.it_3_ora_1;
				b_id_items_back[4] = R.drawable.it_3_ora_1;
				b_id_items_back[5] = R.drawable.it_3_ora_1;
				b_id_items_back[6] = R.drawable.it_3_ora_1;
			} else if (pref_background_item_color == 1) {
				b_id_items_back[0] = R.drawable.it_3_whi_1;
				b_id_items_back[1] = R.drawable.it_3_whi_1;
				b_id_items_back[2] = R.drawable.it_3_whi_1;
				b_id_items_back[3] = R.drawable.it_3_whi_1;
				b_id_items_back[4] = R.drawable.it_3_whi_1;
				b_id_items_back[5] = R.drawable.it_3_whi_1;
				b_id_items_back[6] = R.drawable.it_3_whi_1;
			} else if (pref_background_item_color == 2) {
				b_id_items_back[0] = R.drawable.it_3_bla_1;
				b_id_items_back[1] = R.drawable.it_3_bla_1;
				b_id_items_back[2] = R.drawable.it_3_bla_1;
				b_id_items_back[3] = R.drawable.it_3_bla_1;
				b_id_items_back[4] = R.drawable.it_3_bla_1;
				b_id_items_back[5] = R.drawable.it_3_bla_1;
				b_id_items_back[6] = R.drawable.it_3_bla_1;
			} else if (pref_background_item_color == 3) {
				b_id_items_back[0] = R.drawable.it_3_red_1;
				b_id_items_back[1] = R.drawable.it_3_red_1;
				b_id_items_back[2] = R.drawable.it_3_red_1;
				b_id_items_back[3] = R.drawable.it_3_red_1;
				b_id_items_back[4] = R.drawable.it_3_red_1;
				b_id_items_back[5] = R.drawable.it_3_red_1;
				b_id_items_back[6] = R.drawable.it_3_red_1;
			} else if (pref_background_item_color == 4) {
				b_id_items_back[0] = R.drawable.it_3_yel_1;
				b_id_items_back[1] = R.drawable.it_3_yel_1;
				b_id_items_back[2] = R.drawable.it_3_yel_1;
				b_id_items_back[3] = R.drawable.it_3_yel_1;
				b_id_items_back[4] = R.drawable.it_3_yel_1;
				b_id_items_back[5] = R.drawable.it_3_yel_1;
				b_id_items_back[6] = R.drawable.it_3_yel_1;
			} else {
				b_id_items_back[0] = R.drawable.it_3_gre_1;
				b_id_items_back[1] = R.drawable.it_3_gre_1;
				b_id_items_back[2] = R.drawable.it_3_gre_1;
				b_id_items_back[3] = R.drawable.it_3_gre_1;
				b_id_items_back[4] = R.drawable.it_3_gre_1;
				b_id_items_back[5] = R.drawable.it_3_gre_1;
				b_id_items_back[6] = R.drawable.it_3_gre_1;
			}
		} else if (pref_background_item_type == 3) {
			if (pref_background_item_color == 0) {
				b_id_items_back[0] = R.drawable.it_4_gre_1;
				b_id_items_back[1] = R.drawable.it_4_gre_1;
				b_id_items_back[2] = R.drawable.it_4_gre_1;
				b_id_items_back[3] = R.drawable.it_4_gre_1;
				b_id_items_back[4] = R.drawable.it_4_gre_1;
				b_id_items_back[5] = R.drawable.it_4_gre_1;
				b_id_items_back[6] = R.drawable.it_4_gre_1;
			} else if (pref_background_item_color == 1) {
				b_id_items_back[0] = R.drawable.it_4_whi_1;
				b_id_items_back[1] = R.drawable.it_4_whi_1;
				b_id_items_back[2] = R.drawable.it_4_whi_1;
				b_id_items_back[3] = R.drawable.it_4_whi_1;
				b_id_items_back[4] = R.drawable.it_4_whi_1;
				b_id_items_back[5] = R.drawable.it_4_whi_1;
				b_id_items_back[6] = R.drawable.it_4_whi_1;
			} else if (pref_background_item_color == 2) {
				b_id_items_back[0] = R.drawable.it_4_blu_1;
				b_id_items_back[1] = R.drawable.it_4_blu_1;
				b_id_items_back[2] = R.drawable.it_4_blu_1;
				b_id_items_back[3] = R.drawable.it_4_blu_1;
				b_id_items_back[4] = R.drawable.it_4_blu_1;
				b_id_items_back[5] = R.drawable.it_4_blu_1;
				b_id_items_back[6] = R.drawable.it_4_blu_1;
			} else if (pref_background_item_color == 3) {
				b_id_items_back[0] = R.drawable.it_4_red_1;
				b_id_items_back[1] = R.drawable.it_4_red_1;
				b_id_items_back[2] = R.drawable.it_4_red_1;
				b_id_items_back[3] = R.drawable.it_4_red_1;
				b_id_items_back[4] = R.drawable.it_4_red_1;
				b_id_items_back[5] = R.drawable.it_4_red_1;
				b_id_items_back[6] = R.drawable.it_4_red_1;
			} else if (pref_background_item_color == 4) {
				b_id_items_back[0] = R.drawable.it_4_yel_1;
				b_id_items_back[1] = R.drawable.it_4_yel_1;
				b_id_items_back[2] = R.drawable.it_4_yel_1;
				b_id_items_back[3] = R.drawable.it_4_yel_1;
				b_id_items_back[4] = R.drawable.it_4_yel_1;
				b_id_items_back[5] = R.drawable.it_4_yel_1;
				b_id_items_back[6] = R.drawable.it_4_yel_1;
			} else {
				b_id_items_back[0] = R.drawable.it_4_bla_1;
				b_id_items_back[1] = R.drawable.it_4_bla_1;
				b_id_items_back[2] = R.drawable.it_4_bla_1;
				b_id_items_back[3] = R.drawable.it_4_bla_1;
				b_id_items_back[4] = R.drawable.it_4_bla_1;
				b_id_items_back[5] = R.drawable.it_4_bla_1;
				b_id_items_back[6] = R.drawable.it_4_bla_1;
			}
		} else {
			if (pref_background_item_color == 0) {
				b_id_items_back[0] = R.drawable.it_5_gre_1_b;
				b_id_items_back[1] = R.drawable.it_5_gre_1_b;
				b_id_items_back[2] = R.drawable.it_5_gre_1_b;
				b_id_items_back[3] = R.drawable.it_5_gre_1_b;
				b_id_items_back[4] = R.drawable.it_5_gre_1_b;
				b_id_items_back[5] = R.drawable.it_5_gre_1_b;
				b_id_items_back[6] = R.drawable.it_5_gre_1_b;
			} else if (pref_background_item_color == 1) {
				b_id_items_back[0] = R.drawable.it_5_bla_1_b;
				b_id_items_back[1] = R.drawable.it_5_bla_1_b;
				b_id_items_back[2] = R.drawable.it_5_bla_1_b;
				b_id_items_back[3] = R.drawable.it_5_bla_1_b;
				b_id_items_back[4] = R.drawable.it_5_bla_1_b;
				b_id_items_back[5] = R.drawable.it_5_bla_1_b;
				b_id_items_back[6] = R.drawable.it_5_bla_1_b;
			} else if (pref_background_item_color == 2) {
				b_id_items_back[0] = R.drawable.it_5_blu_1_b;
				b_id_items_back[1] = R.drawable.it_5_blu_1_b;
				b_id_items_back[2] = R.drawable.it_5_blu_1_b;
				b_id_items_back[3] = R.drawable.it_5_blu_1_b;
				b_id_items_back[4] = R.drawable.it_5_blu_1_b;
				b_id_items_back[5] = R.drawable.it_5_blu_1_b;
				b_id_items_back[6] = R.drawable.it_5_blu_1_b;
			} else if (pref_background_item_color == 3) {
				b_id_items_back[0] = R.drawable.it_5_red_1_b;
				b_id_items_back[1] = R.drawable.it_5_red_1_b;
				b_id_items_back[2] = R.drawable.it_5_red_1_b;
				b_id_items_back[3] = R.drawable.it_5_red_1_b;
				b_id_items_back[4] = R.drawable.it_5_red_1_b;
				b_id_items_back[5] = R.drawable.it_5_red_1_b;
				b_id_items_back[6] = R.drawable.it_5_red_1_b;
			} else if (pref_background_item_color == 4) {
				b_id_items_back[0] = R.drawable.it_5_yel_1_b;
				b_id_items_back[1] = R.drawable.it_5_yel_1_b;
				b_id_items_back[2] = R.drawable.it_5_yel_1_b;
				b_id_items_back[3] = R.drawable.it_5_yel_1_b;
				b_id_items_back[4] = R.drawable.it_5_yel_1_b;
				b_id_items_back[5] = R.drawable.it_5_yel_1_b;
				b_id_items_back[6] = R.drawable.it_5_yel_1_b;
			} else {
				b_id_items_back[0] = R.drawable.it_5_ora_1_b;
				b_id_items_back[1] = R.drawable.it_5_ora_1_b;
				b_id_items_back[2] = R.drawable.it_5_ora_1_b;
				b_id_items_back[3] = R.drawable.it_5_ora_1_b;
				b_id_items_back[4] = R.drawable.it_5_ora_1_b;
				b_id_items_back[5] = R.drawable.it_5_ora_1_b;
				b_id_items_back[6] = R.drawable.it_5_ora_1_b;
			}
		}

		// main
		if (pref_visualizer_item_type == 0) {
			// The four bar sets share one type but take four separate colors: b_id_items for
			// ordinary rows, b_id_items_max for rows at or past item_count_norm, b_id_items_mirror
			// for reflections and b_id_items_top for peak markers.
			if (pref_visualizer_item_color == 0) {
				b_id_items[0] = R.drawable.it_1_ora_1;
				b_id_items[1] = R.drawable.it_1_ora_2;
				b_id_items[2] = R.drawable.it_1_ora_3;
				b_id_items[3] = R.drawable.it_1_ora_4;
				b_id_items[4] = R.drawable.it_1_ora_5;
				b_id_items[5] = R.drawable.it_1_ora_6;
				b_id_items[6] = R.drawable.it_1_ora_7;
			} else if (pref_visualizer_item_color == 1) {
				b_id_items[0] = R.drawable.it_1_whi_1;
				b_id_items[1] = R.drawable.it_1_whi_2;
				b_id_items[2] = R.drawable.it_1_whi_3;
				b_id_items[3] = R.drawable.it_1_whi_4;
				b_id_items[4] = R.drawable.it_1_whi_5;
				b_id_items[5] = R.drawable.it_1_whi_6;
				b_id_items[6] = R.drawable.it_1_whi_7;
			} else if (pref_visualizer_item_color == 2) {
				b_id_items[0] = R.drawable.it_1_bla_1;
				b_id_items[1] = R.drawable.it_1_bla_2;
				b_id_items[2] = R.drawable.it_1_bla_3;
				b_id_items[3] = R.drawable.it_1_bla_4;
				b_id_items[4] = R.drawable.it_1_bla_5;
				b_id_items[5] = R.drawable.it_1_bla_6;
				b_id_items[6] = R.drawable.it_1_bla_7;
			} else if (pref_visualizer_item_color == 3) {
				b_id_items[0] = R.drawable.it_1_red_1;
				b_id_items[1] = R.drawable.it_1_red_2;
				b_id_items[2] = R.drawable.it_1_red_3;
				b_id_items[3] = R.drawable.it_1_red_4;
				b_id_items[4] = R.drawable.it_1_red_5;
				b_id_items[5] = R.drawable.it_1_red_6;
				b_id_items[6] = R.drawable.it_1_red_7;
			} else if (pref_visualizer_item_color == 4) {
				b_id_items[0] = R.drawable.it_1_yel_1;
				b_id_items[1] = R.drawable.it_1_yel_2;
				b_id_items[2] = R.drawable.it_1_yel_3;
				b_id_items[3] = R.drawable.it_1_yel_4;
				b_id_items[4] = R.drawable.it_1_yel_5;
				b_id_items[5] = R.drawable.it_1_yel_6;
				b_id_items[6] = R.drawable.it_1_yel_7;
			} else {
				b_id_items[0] = R.drawable.it_1_gre_1;
				b_id_items[1] = R.drawable.it_1_gre_2;
				b_id_items[2] = R.drawable.it_1_gre_3;
				b_id_items[3] = R.drawable.it_1_gre_4;
				b_id_items[4] = R.drawable.it_1_gre_5;
				b_id_items[5] = R.drawable.it_1_gre_6;
				b_id_items[6] = R.drawable.it_1_gre_7;
			}

			// The taller-row set uses the same slot pattern as b_id_items, so slot k here matches
			// slot k there, and a cell keeps its variant when a bar grows past item_count_norm and
			// switches color.
			if (pref_visualizer_maxitem_color == 0) {
				b_id_items_max[0] = R.drawable.it_1_ora_1;
				b_id_items_max[1] = R.drawable.it_1_ora_2;
				b_id_items_max[2] = R.drawable.it_1_ora_3;
				b_id_items_max[3] = R.drawable.it_1_ora_4;
				b_id_items_max[4] = R.drawable.it_1_ora_5;
				b_id_items_max[5] = R.drawable.it_1_ora_6;
				b_id_items_max[6] = R.drawable.it_1_ora_7;
			} else if (pref_visualizer_maxitem_color == 1) {
				b_id_items_max[0] = R.drawable.it_1_whi_1;
				b_id_items_max[1] = R.drawable.it_1_whi_2;
				b_id_items_max[2] = R.drawable.it_1_whi_3;
				b_id_items_max[3] = R.drawable.it_1_whi_4;
				b_id_items_max[4] = R.drawable.it_1_whi_5;
				b_id_items_max[5] = R.drawable.it_1_whi_6;
				b_id_items_max[6] = R.drawable.it_1_whi_7;
			} else if (pref_visualizer_maxitem_color == 2) {
				b_id_items_max[0] = R.drawable.it_1_bla_1;
				b_id_items_max[1] = R.drawable.it_1_bla_2;
				b_id_items_max[2] = R.drawable.it_1_bla_3;
				b_id_items_max[3] = R.drawable.it_1_bla_4;
				b_id_items_max[4] = R.drawable.it_1_bla_5;
				b_id_items_max[5] = R.drawable.it_1_bla_6;
				b_id_items_max[6] = R.drawable.it_1_bla_7;
			} else if (pref_visualizer_maxitem_color == 3) {
				b_id_items_max[0] = R.drawable.it_1_red_1;
				b_id_items_max[1] = R.drawable.it_1_red_2;
				b_id_items_max[2] = R.drawable.it_1_red_3;
				b_id_items_max[3] = R.drawable.it_1_red_4;
				b_id_items_max[4] = R.drawable.it_1_red_5;
				b_id_items_max[5] = R.drawable.it_1_red_6;
				b_id_items_max[6] = R.drawable.it_1_red_7;
			} else if (pref_visualizer_maxitem_color == 4) {
				b_id_items_max[0] = R.drawable.it_1_yel_1;
				b_id_items_max[1] = R.drawable.it_1_yel_2;
				b_id_items_max[2] = R.drawable.it_1_yel_3;
				b_id_items_max[3] = R.drawable.it_1_yel_4;
				b_id_items_max[4] = R.drawable.it_1_yel_5;
				b_id_items_max[5] = R.drawable.it_1_yel_6;
				b_id_items_max[6] = R.drawable.it_1_yel_7;
			} else {
				b_id_items_max[0] = R.drawable.it_1_gre_1;
				b_id_items_max[1] = R.drawable.it_1_gre_2;
				b_id_items_max[2] = R.drawable.it_1_gre_3;
				b_id_items_max[3] = R.drawable.it_1_gre_4;
				b_id_items_max[4] = R.drawable.it_1_gre_5;
				b_id_items_max[5] = R.drawable.it_1_gre_6;
				b_id_items_max[6] = R.drawable.it_1_gre_7;
			}

			// The reflection set uses the same drawables as the bar sets. The fading is not in the
			// bitmaps; onVisualizerDraw applies it as paint alpha at draw time.
			if (pref_visualizer_item_mirror_color == 0) {
				b_id_items_mirror[0] = R.drawable.it_1_ora_1;
				b_id_items_mirror[1] = R.drawable.it_1_ora_2;
				b_id_items_mirror[2] = R.drawable.it_1_ora_3;
				b_id_items_mirror[3] = R.drawable.it_1_ora_4;
				b_id_items_mirror[4] = R.drawable.it_1_ora_5;
				b_id_items_mirror[5] = R.drawable.it_1_ora_6;
				b_id_items_mirror[6] = R.drawable.it_1_ora_7;
			} else if (pref_visualizer_item_mirror_color == 1) {
				b_id_items_mirror[0] = R.drawable.it_1_whi_1;
				b_id_items_mirror[1] = R.drawable.it_1_whi_2;
				b_id_items_mirror[2] = R.drawable.it_1_whi_3;
				b_id_items_mirror[3] = R.drawable.it_1_whi_4;
				b_id_items_mirror[4] = R.drawable.it_1_whi_5;
				b_id_items_mirror[5] = R.drawable.it_1_whi_6;
				b_id_items_mirror[6] = R.drawable.it_1_whi_7;
			} else if (pref_visualizer_item_mirror_color == 2) {
				b_id_items_mirror[0] = R.drawable.it_1_bla_1;
				b_id_items_mirror[1] = R.drawable.it_1_bla_2;
				b_id_items_mirror[2] = R.drawable.it_1_bla_3;
				b_id_items_mirror[3] = R.drawable.it_1_bla_4;
				b_id_items_mirror[4] = R.drawable.it_1_bla_5;
				b_id_items_mirror[5] = R.drawable.it_1_bla_6;
				b_id_items_mirror[6] = R.drawable.it_1_bla_7;
			} else if (pref_visualizer_item_mirror_color == 3) {
				b_id_items_mirror[0] = R.drawable.it_1_red_1;
				b_id_items_mirror[1] = R.drawable.it_1_red_2;
				b_id_items_mirror[2] = R.drawable.it_1_red_3;
				b_id_items_mirror[3] = R.drawable.it_1_red_4;
				b_id_items_mirror[4] = R.drawable.it_1_red_5;
				b_id_items_mirror[5] = R.drawable.it_1_red_6;
				b_id_items_mirror[6] = R.drawable.it_1_red_7;
			} else if (pref_visualizer_item_mirror_color == 4) {
				b_id_items_mirror[0] = R.drawable.it_1_yel_1;
				b_id_items_mirror[1] = R.drawable.it_1_yel_2;
				b_id_items_mirror[2] = R.drawable.it_1_yel_3;
				b_id_items_mirror[3] = R.drawable.it_1_yel_4;
				b_id_items_mirror[4] = R.drawable.it_1_yel_5;
				b_id_items_mirror[5] = R.drawable.it_1_yel_6;
				b_id_items_mirror[6] = R.drawable.it_1_yel_7;
			} else {
				b_id_items_mirror[0] = R.drawable.it_1_gre_1;
				b_id_items_mirror[1] = R.drawable.it_1_gre_2;
				b_id_items_mirror[2] = R.drawable.it_1_gre_3;
				b_id_items_mirror[3] = R.drawable.it_1_gre_4;
				b_id_items_mirror[4] = R.drawable.it_1_gre_5;
				b_id_items_mirror[5] = R.drawable.it_1_gre_6;
				b_id_items_mirror[6] = R.drawable.it_1_gre_7;
			}

			// Peak-marker tiles. onVisualizerDraw draws one per band, at the mesh row kept in
			// item_Y_top, using the variant of that cell.
			if (pref_visualizer_top_color == 0) {
				b_id_items_top[0] = R.drawable.it_1_ora_1;
				b_id_items_top[1] = R.drawable.it_1_ora_2;
				b_id_items_top[2] = R.drawable.it_1_ora_3;
				b_id_items_top[3] = R.drawable.it_1_ora_4;
				b_id_items_top[4] = R.drawable.it_1_ora_5;
				b_id_items_top[5] = R.drawable.it_1_ora_6;
				b_id_items_top[6] = R.drawable.it_1_ora_7;
			} else if (pref_visualizer_top_color == 1) {
				b_id_items_top[0] = R.drawable.it_1_whi_1;
				b_id_items_top[1] = R.drawable.it_1_whi_2;
				b_id_items_top[2] = R.drawable.it_1_whi_3;
				b_id_items_top[3] = R.drawable.it_1_whi_4;
				b_id_items_top[4] = R.drawable.it_1_whi_5;
				b_id_items_top[5] = R.drawable.it_1_whi_6;
				b_id_items_top[6] = R.drawable.it_1_whi_7;
			} else if (pref_visualizer_top_color == 2) {
				b_id_items_top[0] = R.drawable.it_1_bla_1;
				b_id_items_top[1] = R.drawable.it_1_bla_2;
				b_id_items_top[2] = R.drawable.it_1_bla_3;
				b_id_items_top[3] = R.drawable.it_1_bla_4;
				b_id_items_top[4] = R.drawable.it_1_bla_5;
				b_id_items_top[5] = R.drawable.it_1_bla_6;
				b_id_items_top[6] = R.drawable.it_1_bla_7;
			} else if (pref_visualizer_top_color == 3) {
				b_id_items_top[0] = R.drawable.it_1_red_1;
				b_id_items_top[1] = R.drawable.it_1_red_2;
				b_id_items_top[2] = R.drawable.it_1_red_3;
				b_id_items_top[3] = R.drawable.it_1_red_4;
				b_id_items_top[4] = R.drawable.it_1_red_5;
				b_id_items_top[5] = R.drawable.it_1_red_6;
				b_id_items_top[6] = R.drawable.it_1_red_7;
			} else if (pref_visualizer_top_color == 4) {
				b_id_items_top[0] = R.drawable.it_1_yel_1;
				b_id_items_top[1] = R.drawable.it_1_yel_2;
				b_id_items_top[2] = R.drawable.it_1_yel_3;
				b_id_items_top[3] = R.drawable.it_1_yel_4;
				b_id_items_top[4] = R.drawable.it_1_yel_5;
				b_id_items_top[5] = R.drawable.it_1_yel_6;
				b_id_items_top[6] = R.drawable.it_1_yel_7;
			} else {
				b_id_items_top[0] = R.drawable.it_1_gre_1;
				b_id_items_top[1] = R.drawable.it_1_gre_2;
				b_id_items_top[2] = R.drawable.it_1_gre_3;
				b_id_items_top[3] = R.drawable.it_1_gre_4;
				b_id_items_top[4] = R.drawable.it_1_gre_5;
				b_id_items_top[5] = R.drawable.it_1_gre_6;
				b_id_items_top[6] = R.drawable.it_1_gre_7;
			}
		} else if (pref_visualizer_item_type == 1) {
			// Types 1 to 4 again fill all seven slots with one drawable per color, for each of the
			// four sets.
			if (pref_visualizer_item_color == 0) {
				b_id_items[0] = R.drawable.it_2_gre_1;
				b_id_items[1] = R.drawable.it_2_gre_1;
				b_id_items[2] = R.drawable.it_2_gre_1;
				b_id_items[3] = R.drawable.it_2_gre_1;
				b_id_items[4] = R.drawable.it_2_gre_1;
				b_id_items[5] = R.drawable.it_2_gre_1;
				b_id_items[6] = R.drawable.it_2_gre_1;
			} else if (pref_visualizer_item_color == 1) {
				b_id_items[0] = R.drawable.it_2_whi_1;
				b_id_items[1] = R.drawable.it_2_whi_1;
				b_id_items[2] = R.drawable.it_2_whi_1;
				b_id_items[3] = R.drawable.it_2_whi_1;
				b_id_items[4] = R.drawable.it_2_whi_1;
				b_id_items[5] = R.drawable.it_2_whi_1;
				b_id_items[6] = R.drawable.it_2_whi_1;
			} else if (pref_visualizer_item_color == 2) {
				b_id_items[0] = R.drawable.it_2_blu_1;
				b_id_items[1] = R.drawable.it_2_blu_1;
				b_id_items[2] = R.drawable.it_2_blu_1;
				b_id_items[3] = R.drawable.it_2_blu_1;
				b_id_items[4] = R.drawable.it_2_blu_1;
				b_id_items[5] = R.drawable.it_2_blu_1;
				b_id_items[6] = R.drawable.it_2_blu_1;
			} else if (pref_visualizer_item_color == 3) {
				b_id_items[0] = R.drawable.it_2_red_1;
				b_id_items[1] = R.drawable.it_2_red_1;
				b_id_items[2] = R.drawable.it_2_red_1;
				b_id_items[3] = R.drawable.it_2_red_1;
				b_id_items[4] = R.drawable.it_2_red_1;
				b_id_items[5] = R.drawable.it_2_red_1;
				b_id_items[6] = R.drawable.it_2_red_1;
			} else if (pref_visualizer_item_color == 4) {
				b_id_items[0] = R.drawable.it_2_yel_1;
				b_id_items[1] = R.drawable.it_2_yel_1;
				b_id_items[2] = R.drawable.it_2_yel_1;
				b_id_items[3] = R.drawable.it_2_yel_1;
				b_id_items[4] = R.drawable.it_2_yel_1;
				b_id_items[5] = R.drawable.it_2_yel_1;
				b_id_items[6] = R.drawable.it_2_yel_1;
			} else {
				b_id_items[0] = R.drawable.it_2_ora_1;
				b_id_items[1] = R.drawable.it_2_ora_1;
				b_id_items[2] = R.drawable.it_2_ora_1;
				b_id_items[3] = R.drawable.it_2_ora_1;
				b_id_items[4] = R.drawable.it_2_ora_1;
				b_id_items[5] = R.drawable.it_2_ora_1;
				b_id_items[6] = R.drawable.it_2_ora_1;
			}

			if (pref_visualizer_maxitem_color == 0) {
				b_id_items_max[0] = R.drawable.it_2_gre_1;
				b_id_items_max[1] = R.drawable.it_2_gre_1;
				b_id_items_max[2] = R.drawable.it_2_gre_1;
				b_id_items_max[3] = R.drawable.it_2_gre_1;
				b_id_items_max[4] = R.drawable.it_2_gre_1;
				b_id_items_max[5] = R.drawable.it_2_gre_1;
				b_id_items_max[6] = R.drawable.it_2_gre_1;
			} else if (pref_visualizer_maxitem_color == 1) {
				b_id_items_max[0] = R.drawable.it_2_whi_1;
				b_id_items_max[1] = R.drawable.it_2_whi_1;
				b_id_items_max[2] = R.drawable.it_2_whi_1;
				b_id_items_max[3] = R.drawable.it_2_whi_1;
				b_id_items_max[4] = R.drawable.it_2_whi_1;
				b_id_items_max[5] = R.drawable.it_2_whi_1;
				b_id_items_max[6] = R.drawable.it_2_whi_1;
			} else if (pref_visualizer_maxitem_color == 2) {
				b_id_items_max[0] = R.drawable.it_2_blu_1;
				b_id_items_max[1] = R.drawable.it_2_blu_1;
				b_id_items_max[2] = R.drawable.it_2_blu_1;
				b_id_items_max[3] = R.drawable.it_2_blu_1;
				b_id_items_max[4] = R.drawable.it_2_blu_1;
				b_id_items_max[5] = R.drawable.it_2_blu_1;
				b_id_items_max[6] = R.drawable.it_2_blu_1;
			} else if (pref_visualizer_maxitem_color == 3) {
				b_id_items_max[0] = R.drawable.it_2_red_1;
				b_id_items_max[1] = R.drawable.it_2_red_1;
				b_id_items_max[2] = R.drawable.it_2_red_1;
				b_id_items_max[3] = R.drawable.it_2_red_1;
				b_id_items_max[4] = R.drawable.it_2_red_1;
				b_id_items_max[5] = R.drawable.it_2_red_1;
				b_id_items_max[6] = R.drawable.it_2_red_1;
			} else if (pref_visualizer_maxitem_color == 4) {
				b_id_items_max[0] = R.drawable.it_2_yel_1;
				b_id_items_max[1] = R.drawable.it_2_yel_1;
				b_id_items_max[2] = R.drawable.it_2_yel_1;
				b_id_items_max[3] = R.drawable.it_2_yel_1;
				b_id_items_max[4] = R.drawable.it_2_yel_1;
				b_id_items_max[5] = R.drawable.it_2_yel_1;
				b_id_items_max[6] = R.drawable.it_2_yel_1;
			} else {
				b_id_items_max[0] = R.drawable.it_2_ora_1;
				b_id_items_max[1] = R.drawable.it_2_ora_1;
				b_id_items_max[2] = R.drawable.it_2_ora_1;
				b_id_items_max[3] = R.drawable.it_2_ora_1;
				b_id_items_max[4] = R.drawable.it_2_ora_1;
				b_id_items_max[5] = R.drawable.it_2_ora_1;
				b_id_items_max[6] = R.drawable.it_2_ora_1;
			}

			if (pref_visualizer_item_mirror_color == 0) {
				b_id_items_mirror[0] = R.drawable.it_2_gre_1;
				b_id_items_mirror[1] = R.drawable.it_2_gre_1;
				b_id_items_mirror[2] = R.drawable.it_2_gre_1;
				b_id_items_mirror[3] = R.drawable.it_2_gre_1;
				b_id_items_mirror[4] = R.drawable.it_2_gre_1;
				b_id_items_mirror[5] = R.drawable.it_2_gre_1;
				b_id_items_mirror[6] = R.drawable.it_2_gre_1;
			} else if (pref_visualizer_item_mirror_color == 1) {
				b_id_items_mirror[0] = R.drawable.it_2_whi_1;
				b_id_items_mirror[1] = R.drawable.it_2_whi_1;
				b_id_items_mirror[2] = R.drawable.it_2_whi_1;
				b_id_items_mirror[3] = R.drawable.it_2_whi_1;
				b_id_items_mirror[4] = R.drawable.it_2_whi_1;
				b_id_items_mirror[5] = R.drawable.it_2_whi_1;
				b_id_items_mirror[6] = R.drawable.it_2_whi_1;
			} else if (pref_visualizer_item_mirror_color == 2) {
				b_id_items_mirror[0] = R.drawable.it_2_blu_1;
				b_id_items_mirror[1] = R.drawable.it_2_blu_1;
				b_id_items_mirror[2] = R.drawable.it_2_blu_1;
				b_id_items_mirror[3] = R.drawable.it_2_blu_1;
				b_id_items_mirror[4] = R.drawable.it_2_blu_1;
				b_id_items_mirror[5] = R.drawable.it_2_blu_1;
				b_id_items_mirror[6] = R.drawable.it_2_blu_1;
			} else if (pref_visualizer_item_mirror_color == 3) {
				b_id_items_mirror[0] = R.drawable.it_2_red_1;
				b_id_items_mirror[1] = R.drawable.it_2_red_1;
				b_id_items_mirror[2] = R.drawable.it_2_red_1;
				b_id_items_mirror[3] = R.drawable.it_2_red_1;
				b_id_items_mirror[4] = R.drawable.it_2_red_1;
				b_id_items_mirror[5] = R.drawable.it_2_red_1;
				b_id_items_mirror[6] = R.drawable.it_2_red_1;
			} else if (pref_visualizer_item_mirror_color == 4) {
				b_id_items_mirror[0] = R.drawable.it_2_yel_1;
				b_id_items_mirror[1] = R.drawable.it_2_yel_1;
				b_id_items_mirror[2] = R.drawable.it_2_yel_1;
				b_id_items_mirror[3] = R.drawable.it_2_yel_1;
				b_id_items_mirror[4] = R.drawable.it_2_yel_1;
				b_id_items_mirror[5] = R.drawable.it_2_yel_1;
				b_id_items_mirror[6] = R.drawable.it_2_yel_1;
			} else {
				b_id_items_mirror[0] = R.drawable.it_2_ora_1;
				b_id_items_mirror[1] = R.drawable.it_2_ora_1;
				b_id_items_mirror[2] = R.drawable.it_2_ora_1;
				b_id_items_mirror[3] = R.drawable.it_2_ora_1;
				b_id_items_mirror[4] = R.drawable.it_2_ora_1;
				b_id_items_mirror[5] = R.drawable.it_2_ora_1;
				b_id_items_mirror[6] = R.drawable.it_2_ora_1;
			}

			if (pref_visualizer_top_color == 0) {
				b_id_items_top[0] = R.drawable.it_2_gre_1;
				b_id_items_top[1] = R.drawable.it_2_gre_1;
				b_id_items_top[2] = R.drawable.it_2_gre_1;
				b_id_items_top[3] = R.drawable.it_2_gre_1;
				b_id_items_top[4] = R.drawable.it_2_gre_1;
				b_id_items_top[5] = R.drawable.it_2_gre_1;
				b_id_items_top[6] = R.drawable.it_2_gre_1;
			} else if (pref_visualizer_top_color == 1) {
				b_id_items_top[0] = R.drawable.it_2_whi_1;
				b_id_items_top[1] = R.drawable.it_2_whi_1;
				b_id_items_top[2] = R.drawable.it_2_whi_1;
				b_id_items_top[3] = R.drawable.it_2_whi_1;
				b_id_items_top[4] = R.drawable.it_2_whi_1;
				b_id_items_top[5] = R.drawable.it_2_whi_1;
				b_id_items_top[6] = R.drawable.it_2_whi_1;
			} else if (pref_visualizer_top_color == 2) {
				b_id_items_top[0] = R.drawable.it_2_blu_1;
				b_id_items_top[1] = R.drawable.it_2_blu_1;
				b_id_items_top[2] = R.drawable.it_2_blu_1;
				b_id_items_top[3] = R.drawable.it_2_blu_1;
				b_id_items_top[4] = R.drawable.it_2_blu_1;
				b_id_items_top[5] = R.drawable.it_2_blu_1;
				b_id_items_top[6] = R.drawable.it_2_blu_1;
			} else if (pref_visualizer_top_color == 3) {
				b_id_items_top[0] = R.drawable.it_2_red_1;
				b_id_items_top[1] = R.drawable.it_2_red_1;
				b_id_items_top[2] = R.drawable.it_2_red_1;
				b_id_items_top[3] = R.drawable.it_2_red_1;
				b_id_items_top[4] = R.drawable.it_2_red_1;
				b_id_items_top[5] = R.drawable.it_2_red_1;
				b_id_items_top[6] = R.drawable.it_2_red_1;
			} else if (pref_visualizer_top_color == 4) {
				b_id_items_top[0] = R.drawable.it_2_yel_1;
				b_id_items_top[1] = R.drawable.it_2_yel_1;
				b_id_items_top[2] = R.drawable.it_2_yel_1;
				b_id_items_top[3] = R.drawable.it_2_yel_1;
				b_id_items_top[4] = R.drawable.it_2_yel_1;
				b_id_items_top[5] = R.drawable.it_2_yel_1;
				b_id_items_top[6] = R.drawable.it_2_yel_1;
			} else {
				b_id_items_top[0] = R.drawable.it_2_ora_1;
				b_id_items_top[1] = R.drawable.it_2_ora_1;
				b_id_items_top[2] = R.drawable.it_2_ora_1;
				b_id_items_top[3] = R.drawable.it_2_ora_1;
				b_id_items_top[4] = R.drawable.it_2_ora_1;
				b_id_items_top[5] = R.drawable.it_2_ora_1;
				b_id_items_top[6] = R.drawable.it_2_ora_1;
			}
		} else if (pref_visualizer_item_type == 2) {
			if (pref_visualizer_item_color == 0) {
				b_id_items[0] = R.drawable.it_3_ora_1;
				b_id_items[1] = R.drawable.it_3_ora_1;
				b_id_items[2] = R.drawable.it_3_ora_1;
				b_id_items[3] = R.drawable.it_3_ora_1;
				b_id_items[4] = R.drawable.it_3_ora_1;
				b_id_items[5] = R.drawable.it_3_ora_1;
				b_id_items[6] = R.drawable.it_3_ora_1;
			} else if (pref_visualizer_item_color == 1) {
				b_id_items[0] = R.drawable.it_3_whi_1;
				b_id_items[1] = R.drawable.it_3_whi_1;
				b_id_items[2] = R.drawable.it_3_whi_1;
				b_id_items[3] = R.drawable.it_3_whi_1;
				b_id_items[4] = R.drawable.it_3_whi_1;
				b_id_items[5] = R.drawable.it_3_whi_1;
				b_id_items[6] = R.drawable.it_3_whi_1;
			} else if (pref_visualizer_item_color == 2) {
				b_id_items[0] = R.drawable.it_3_bla_1;
				b_id_items[1] = R.drawable.it_3_bla_1;
				b_id_items[2] = R.drawable.it_3_bla_1;
				b_id_items[3] = R.drawable.it_3_bla_1;
				b_id_items[4] = R.drawable.it_3_bla_1;
				b_id_items[5] = R.drawable.it_3_bla_1;
				b_id_items[6] = R.drawable.it_3_bla_1;
			} else if (pref_visualizer_item_color == 3) {
				b_id_items[0] = R.drawable.it_3_red_1;
				b_id_items[1] = R.drawable.it_3_red_1;
				b_id_items[2] = R.drawable.it_3_red_1;
				b_id_items[3] = R.drawable.it_3_red_1;
				b_id_items[4] = R.drawable.it_3_red_1;
				b_id_items[5] = R.drawable.it_3_red_1;
				b_id_items[6] = R.drawable.it_3_red_1;
			} else if (pref_visualizer_item_color == 4) {
				b_id_items[0] = R.drawable.it_3_yel_1;
				b_id_items[1] = R.drawable.it_3_yel_1;
				b_id_items[2] = R.drawable.it_3_yel_1;
				b_id_items[3] = R.drawable.it_3_yel_1;
				b_id_items[4] = R.drawable.it_3_yel_1;
				b_id_items[5] = R.drawable.it_3_yel_1;
				b_id_items[6] = R.drawable.it_3_yel_1;
			} else {
				b_id_items[0] = R.drawable.it_3_gre_1;
				b_id_items[1] = R.drawable.it_3_gre_1;
				b_id_items[2] = R.drawable.it_3_gre_1;
				b_id_items[3] = R.drawable.it_3_gre_1;
				b_id_items[4] = R.drawable.it_3_gre_1;
				b_id_items[5] = R.drawable.it_3_gre_1;
				b_id_items[6] = R.drawable.it_3_gre_1;
			}

			if (pref_visualizer_maxitem_color == 0) {
				b_id_items_max[0] = R.drawable.it_3_ora_1;
				b_id_items_max[1] = R.drawable.it_3_ora_1;
				b_id_items_max[2] = R.drawable.it_3_ora_1;
				b_id_items_max[3] = R.drawable.it_3_ora_1;
				b_id_items_max[4] = R.drawable.it_3_ora_1;
				b_id_items_max[5] = R.drawable.it_3_ora_1;
				b_id_items_max[6] = R.drawable.it_3_ora_1;
			} else if (pref_visualizer_maxitem_color == 1) {
				b_id_items_max[0] = R.drawable.it_3_whi_1;
				b_id_items_max[1] = R.drawable.it_3_whi_1;
				b_id_items_max[2] = R.drawable.it_3_whi_1;
				b_id_items_max[3] = R.drawable.it_3_whi_1;
				b_id_items_max[4] = R.drawable.it_3_whi_1;
				b_id_items_max[5] = R.drawable.it_3_whi_1;
				b_id_items_max[6] = R.drawable.it_3_whi_1;
			} else if (pref_visualizer_maxitem_color == 2) {
				b_id_items_max[0] = R.drawable.it_3_bla_1;
				b_id_items_max[1] = R.drawable.it_3_bla_1;
				b_id_items_max[2] = R.drawable.it_3_bla_1;
				b_id_items_max[3] = R.drawable.it_3_bla_1;
				b_id_items_max[4] = R.drawable.it_3_bla_1;
				b_id_items_max[5] = R.drawable.it_3_bla_1;
				b_id_items_max[6] = R.drawable.it_3_bla_1;
			} else if (pref_visualizer_maxitem_color == 3) {
				b_id_items_max[0] = R.drawable.it_3_red_1;
				b_id_items_max[1] = R.drawable.it_3_red_1;
				b_id_items_max[2] = R.drawable.it_3_red_1;
				b_id_items_max[3] = R.drawable.it_3_red_1;
				b_id_items_max[4] = R.drawable.it_3_red_1;
				b_id_items_max[5] = R.drawable.it_3_red_1;
				b_id_items_max[6] = R.drawable.it_3_red_1;
			} else if (pref_visualizer_maxitem_color == 4) {
				b_id_items_max[0] = R.drawable.it_3_yel_1;
				b_id_items_max[1] = R.drawable.it_3_yel_1;
				b_id_items_max[2] = R.drawable.it_3_yel_1;
				b_id_items_max[3] = R.drawable.it_3_yel_1;
				b_id_items_max[4] = R.drawable.it_3_yel_1;
				b_id_items_max[5] = R.drawable.it_3_yel_1;
				b_id_items_max[6] = R.drawable.it_3_yel_1;
			} else {
				b_id_items_max[0] = R.drawable.it_3_gre_1;
				b_id_items_max[1] = R.drawable.it_3_gre_1;
				b_id_items_max[2] = R.drawable.it_3_gre_1;
				b_id_items_max[3] = R.drawable.it_3_gre_1;
				b_id_items_max[4] = R.drawable.it_3_gre_1;
				b_id_items_max[5] = R.drawable.it_3_gre_1;
				b_id_items_max[6] = R.drawable.it_3_gre_1;
			}

			if (pref_visualizer_item_mirror_color == 0) {
				b_id_items_mirror[0] = R.drawable.it_3_ora_1;
				b_id_items_mirror[1] = R.drawable.it_3_ora_1;
				b_id_items_mirror[2] = R.drawable.it_3_ora_1;
				b_id_items_mirror[3] = R.drawable.it_3_ora_1;
				b_id_items_mirror[4] = R.drawable.it_3_ora_1;
				b_id_items_mirror[5] = R.drawable.it_3_ora_1;
				b_id_items_mirror[6] = R.drawable.it_3_ora_1;
			} else if (pref_visualizer_item_mirror_color == 1) {
				b_id_items_mirror[0] = R.drawable.it_3_whi_1;
				b_id_items_mirror[1] = R.drawable.it_3_whi_1;
				b_id_items_mirror[2] = R.drawable.it_3_whi_1;
				b_id_items_mirror[3] = R.drawable.it_3_whi_1;
				b_id_items_mirror[4] = R.drawable.it_3_whi_1;
				b_id_items_mirror[5] = R.drawable.it_3_whi_1;
				b_id_items_mirror[6] = R.drawable.it_3_whi_1;
			} else if (pref_visualizer_item_mirror_color == 2) {
				b_id_items_mirror[0] = R.drawable.it_3_bla_1;
				b_id_items_mirror[1] = R.drawable.it_3_bla_1;
				b_id_items_mirror[2] = R.drawable.it_3_bla_1;
				b_id_items_mirror[3] = R.drawable.it_3_bla_1;
				b_id_items_mirror[4] = R.drawable.it_3_bla_1;
				b_id_items_mirror[5] = R.drawable.it_3_bla_1;
				b_id_items_mirror[6] = R.drawable.it_3_bla_1;
			} else if (pref_visualizer_item_mirror_color == 3) {
				b_id_items_mirror[0] = R.drawable.it_3_red_1;
				b_id_items_mirror[1] = R.drawable.it_3_red_1;
				b_id_items_mirror[2] = R.drawable.it_3_red_1;
				b_id_items_mirror[3] = R.drawable.it_3_red_1;
				b_id_items_mirror[4] = R.drawable.it_3_red_1;
				b_id_items_mirror[5] = R.drawable.it_3_red_1;
				b_id_items_mirror[6] = R.drawable.it_3_red_1;
			} else if (pref_visualizer_item_mirror_color == 4) {
				b_id_items_mirror[0] = R.drawable.it_3_yel_1;
				b_id_items_mirror[1] = R.drawable.it_3_yel_1;
				b_id_items_mirror[2] = R.drawable.it_3_yel_1;
				b_id_items_mirror[3] = R.drawable.it_3_yel_1;
				b_id_items_mirror[4] = R.drawable.it_3_yel_1;
				b_id_items_mirror[5] = R.drawable.it_3_yel_1;
				b_id_items_mirror[6] = R.drawable.it_3_yel_1;
			} else {
				b_id_items_mirror[0] = R.drawable.it_3_gre_1;
				b_id_items_mirror[1] = R.drawable.it_3_gre_1;
				b_id_items_mirror[2] = R.drawable.it_3_gre_1;
				b_id_items_mirror[3] = R.drawable.it_3_gre_1;
				b_id_items_mirror[4] = R.drawable.it_3_gre_1;
				b_id_items_mirror[5] = R.drawable.it_3_gre_1;
				b_id_items_mirror[6] = R.drawable.it_3_gre_1;
			}

			if (pref_visualizer_top_color == 0) {
				b_id_items_top[0] = R.drawable.it_3_ora_1;
				b_id_items_top[1] = R.drawable.it_3_ora_1;
				b_id_items_top[2] = R.drawable.it_3_ora_1;
				b_id_items_top[3] = R.drawable.it_3_ora_1;
				b_id_items_top[4] = R.drawable.it_3_ora_1;
				b_id_items_top[5] = R.drawable.it_3_ora_1;
				b_id_items_top[6] = R.drawable.it_3_ora_1;
			} else if (pref_visualizer_top_color == 1) {
				b_id_items_top[0] = R.drawable.it_3_whi_1;
				b_id_items_top[1] = R.drawable.it_3_whi_1;
				b_id_items_top[2] = R.drawable.it_3_whi_1;
				b_id_items_top[3] = R.drawable.it_3_whi_1;
				b_id_items_top[4] = R.drawable.it_3_whi_1;
				b_id_items_top[5] = R.drawable.it_3_whi_1;
				b_id_items_top[6] = R.drawable.it_3_whi_1;
			} else if (pref_visualizer_top_color == 2) {
				b_id_items_top[0] = R.drawable.it_3_bla_1;
				b_id_items_top[1] = R.drawable.it_3_bla_1;
				b_id_items_top[2] = R.drawable.it_3_bla_1;
				b_id_items_top[3] = R.drawable.it_3_bla_1;
				b_id_items_top[4] = R.drawable.it_3_bla_1;
				b_id_items_top[5] = R.drawable.it_3_bla_1;
				b_id_items_top[6] = R.drawable.it_3_bla_1;
			} else if (pref_visualizer_top_color == 3) {
				b_id_items_top[0] = R.drawable.it_3_red_1;
				b_id_items_top[1] = R.drawable.it_3_red_1;
				b_id_items_top[2] = R.drawable.it_3_red_1;
				b_id_items_top[3] = R.drawable.it_3_red_1;
				b_id_items_top[4] = R.drawable.it_3_red_1;
				b_id_items_top[5] = R.drawable.it_3_red_1;
				b_id_items_top[6] = R.drawable.it_3_red_1;
			} else if (pref_visualizer_top_color == 4) {
				b_id_items_top[0] = R.drawable.it_3_yel_1;
				b_id_items_top[1] = R.drawable.it_3_yel_1;
				b_id_items_top[2] = R.drawable.it_3_yel_1;
				b_id_items_top[3] = R.drawable.it_3_yel_1;
				b_id_items_top[4] = R.drawable.it_3_yel_1;
				b_id_items_top[5] = R.drawable.it_3_yel_1;
				b_id_items_top[6] = R.drawable.it_3_yel_1;
			} else {
				b_id_items_top[0] = R.drawable.it_3_gre_1;
				b_id_items_top[1] = R.drawable.it_3_gre_1;
				b_id_items_top[2] = R.drawable.it_3_gre_1;
				b_id_items_top[3] = R.drawable.it_3_gre_1;
				b_id_items_top[4] = R.drawable.it_3_gre_1;
				b_id_items_top[5] = R.drawable.it_3_gre_1;
				b_id_items_top[6] = R.drawable.it_3_gre_1;
			}
		} else if (pref_visualizer_item_type == 3) {
			if (pref_visualizer_item_color == 0) {
				b_id_items[0] = R.drawable.it_4_gre_1;
				b_id_items[1] = R.drawable.it_4_gre_1;
				b_id_items[2] = R.drawable.it_4_gre_1;
				b_id_items[3] = R.drawable.it_4_gre_1;
				b_id_items[4] = R.drawable.it_4_gre_1;
				b_id_items[5] = R.drawable.it_4_gre_1;
				b_id_items[6] = R.drawable.it_4_gre_1;
			} else if (pref_visualizer_item_color == 1) {
				b_id_items[0] = R.drawable.it_4_whi_1;
				b_id_items[1] = R.drawable.it_4_whi_1;
				b_id_items[2] = R.drawable.it_4_whi_1;
				b_id_items[3] = R.drawable.it_4_whi_1;
				b_id_items[4] = R.drawable.it_4_whi_1;
				b_id_items[5] = R.drawable.it_4_whi_1;
				b_id_items[6] = R.drawable.it_4_whi_1;
			} else if (pref_visualizer_item_color == 2) {
				b_id_items[0] = R.drawable.it_4_blu_1;
				b_id_items[1] = R.drawable.it_4_blu_1;
				b_id_items[2] = R.drawable.it_4_blu_1;
				b_id_items[3] = R.drawable.it_4_blu_1;
				b_id_items[4] = R.drawable.it_4_blu_1;
				b_id_items[5] = R.drawable.it_4_blu_1;
				b_id_items[6] = R.drawable.it_4_blu_1;
			} else if (pref_visualizer_item_color == 3) {
				b_id_items[0] = R.drawable.it_4_red_1;
				b_id_items[1] = R.drawable.it_4_red_1;
				b_id_items[2] = R.drawable.it_4_red_1;
				b_id_items[3] = R.drawable.it_4_red_1;
				b_id_items[4] = R.drawable.it_4_red_1;
				b_id_items[5] = R.drawable.it_4_red_1;
				b_id_items[6] = R.drawable.it_4_red_1;
			} else if (pref_visualizer_item_color == 4) {
				b_id_items[0] = R.drawable.it_4_yel_1;
				b_id_items[1] = R.drawable.it_4_yel_1;
				b_id_items[2] = R.drawable.it_4_yel_1;
				b_id_items[3] = R.drawable.it_4_yel_1;
				b_id_items[4] = R.drawable.it_4_yel_1;
				b_id_items[5] = R.drawable.it_4_yel_1;
				b_id_items[6] = R.drawable.it_4_yel_1;
			} else {
				b_id_items[0] = R.drawable.it_4_bla_1;
				b_id_items[1] = R.drawable.it_4_bla_1;
				b_id_items[2] = R.drawable.it_4_bla_1;
				b_id_items[3] = R.drawable.it_4_bla_1;
				b_id_items[4] = R.drawable.it_4_bla_1;
				b_id_items[5] = R.drawable.it_4_bla_1;
				b_id_items[6] = R.drawable.it_4_bla_1;
			}

			if (pref_visualizer_maxitem_color == 0) {
				b_id_items_max[0] = R.drawable.it_4_gre_1;
				b_id_items_max[1] = R.drawable.it_4_gre_1;
				b_id_items_max[2] = R.drawable.it_4_gre_1;
				b_id_items_max[3] = R.drawable.it_4_gre_1;
				b_id_items_max[4] = R.drawable.it_4_gre_1;
				b_id_items_max[5] = R.drawable.it_4_gre_1;
				b_id_items_max[6] = R.drawable.it_4_gre_1;
			} else if (pref_visualizer_maxitem_color == 1) {
				b_id_items_max[0] = R.drawable.it_4_whi_1;
				b_id_items_max[1] = R.drawable.it_4_whi_1;
				b_id_items_max[2] = R.drawable.it_4_whi_1;
				b_id_items_max[3] = R.drawable.it_4_whi_1;
				b_id_items_max[4] = R.drawable.it_4_whi_1;
				b_id_items_max[5] = R.drawable.it_4_whi_1;
				b_id_items_max[6] = R.drawable.it_4_whi_1;
			} else if (pref_visualizer_maxitem_color == 2) {
				b_id_items_max[0] = R.drawable.it_4_blu_1;
				b_id_items_max[1] = R.drawable.it_4_blu_1;
				b_id_items_max[2] = R.drawable.it_4_blu_1;
				b_id_items_max[3] = R.drawable.it_4_blu_1;
				b_id_items_max[4] = R.drawable.it_4_blu_1;
				b_id_items_max[5] = R.drawable.it_4_blu_1;
				b_id_items_max[6] = R.drawable.it_4_blu_1;
			} else if (pref_visualizer_maxitem_color == 3) {
				b_id_items_max[0] = R.drawable.it_4_red_1;
				b_id_items_max[1] = R.drawable.it_4_red_1;
				b_id_items_max[2] = R.drawable.it_4_red_1;
				b_id_items_max[3] = R.drawable.it_4_red_1;
				b_id_items_max[4] = R.drawable.it_4_red_1;
				b_id_items_max[5] = R.drawable.it_4_red_1;
				b_id_items_max[6] = R.drawable.it_4_red_1;
			} else if (pref_visualizer_maxitem_color == 4) {
				b_id_items_max[0] = R.drawable.it_4_yel_1;
				b_id_items_max[1] = R.drawable.it_4_yel_1;
				b_id_items_max[2] = R.drawable.it_4_yel_1;
				b_id_items_max[3] = R.drawable.it_4_yel_1;
				b_id_items_max[4] = R.drawable.it_4_yel_1;
				b_id_items_max[5] = R.drawable.it_4_yel_1;
				b_id_items_max[6] = R.drawable.it_4_yel_1;
			} else {
				b_id_items_max[0] = R.drawable.it_4_bla_1;
				b_id_items_max[1] = R.drawable.it_4_bla_1;
				b_id_items_max[2] = R.drawable.it_4_bla_1;
				b_id_items_max[3] = R.drawable.it_4_bla_1;
				b_id_items_max[4] = R.drawable.it_4_bla_1;
				b_id_items_max[5] = R.drawable.it_4_bla_1;
				b_id_items_max[6] = R.drawable.it_4_bla_1;
			}

			if (pref_visualizer_item_mirror_color == 0) {
				b_id_items_mirror[0] = R.drawable.it_4_gre_1;
				b_id_items_mirror[1] = R.drawable.it_4_gre_1;
				b_id_items_mirror[2] = R.drawable.it_4_gre_1;
				b_id_items_mirror[3] = R.drawable.it_4_gre_1;
				b_id_items_mirror[4] = R.drawable.it_4_gre_1;
				b_id_items_mirror[5] = R.drawable.it_4_gre_1;
				b_id_items_mirror[6] = R.drawable.it_4_gre_1;
			} else if (pref_visualizer_item_mirror_color == 1) {
				b_id_items_mirror[0] = R.drawable.it_4_whi_1;
				b_id_items_mirror[1] = R.drawable.it_4_whi_1;
				b_id_items_mirror[2] = R.drawable.it_4_whi_1;
				b_id_items_mirror[3] = R.drawable.it_4_whi_1;
				b_id_items_mirror[4] = R.drawable.it_4_whi_1;
				b_id_items_mirror[5] = R.drawable.it_4_whi_1;
				b_id_items_mirror[6] = R.drawable.it_4_whi_1;
			} else if (pref_visualizer_item_mirror_color == 2) {
				b_id_items_mirror[0] = R.drawable.it_4_blu_1;
				b_id_items_mirror[1] = R.drawable.it_4_blu_1;
				b_id_items_mirror[2] = R.drawable.it_4_blu_1;
				b_id_items_mirror[3] = R.drawable.it_4_blu_1;
				b_id_items_mirror[4] = R.drawable.it_4_blu_1;
				b_id_items_mirror[5] = R.drawable.it_4_blu_1;
				b_id_items_mirror[6] = R.drawable.it_4_blu_1;
			} else if (pref_visualizer_item_mirror_color == 3) {
				b_id_items_mirror[0] = R.drawable.it_4_red_1;
				b_id_items_mirror[1] = R.drawable.it_4_red_1;
				b_id_items_mirror[2] = R.drawable.it_4_red_1;
				b_id_items_mirror[3] = R.drawable.it_4_red_1;
				b_id_items_mirror[4] = R.drawable.it_4_red_1;
				b_id_items_mirror[5] = R.drawable.it_4_red_1;
				b_id_items_mirror[6] = R.drawable.it_4_red_1;
			} else if (pref_visualizer_item_mirror_color == 4) {
				b_id_items_mirror[0] = R.drawable.it_4_yel_1;
				b_id_items_mirror[1] = R.drawable.it_4_yel_1;
				b_id_items_mirror[2] = R.drawable.it_4_yel_1;
				b_id_items_mirror[3] = R.drawable.it_4_yel_1;
				b_id_items_mirror[4] = R.drawable.it_4_yel_1;
				b_id_items_mirror[5] = R.drawable.it_4_yel_1;
				b_id_items_mirror[6] = R.drawable.it_4_yel_1;
			} else {
				b_id_items_mirror[0] = R.drawable.it_4_bla_1;
				b_id_items_mirror[1] = R.drawable.it_4_bla_1;
				b_id_items_mirror[2] = R.drawable.it_4_bla_1;
				b_id_items_mirror[3] = R.drawable.it_4_bla_1;
				b_id_items_mirror[4] = R.drawable.it_4_bla_1;
				b_id_items_mirror[5] = R.drawable.it_4_bla_1;
				b_id_items_mirror[6] = R.drawable.it_4_bla_1;
			}

			if (pref_visualizer_top_color == 0) {
				b_id_items_top[0] = R.drawable.it_4_gre_1;
				b_id_items_top[1] = R.drawable.it_4_gre_1;
				b_id_items_top[2] = R.drawable.it_4_gre_1;
				b_id_items_top[3] = R.drawable.it_4_gre_1;
				b_id_items_top[4] = R.drawable.it_4_gre_1;
				b_id_items_top[5] = R.drawable.it_4_gre_1;
				b_id_items_top[6] = R.drawable.it_4_gre_1;
			} else if (pref_visualizer_top_color == 1) {
				b_id_items_top[0] = R.drawable.it_4_whi_1;
				b_id_items_top[1] = R.drawable.it_4_whi_1;
				b_id_items_top[2] = R.drawable.it_4_whi_1;
				b_id_items_top[3] = R.drawable.it_4_whi_1;
				b_id_items_top[4] = R.drawable.it_4_whi_1;
				b_id_items_top[5] = R.drawable.it_4_whi_1;
				b_id_items_top[6] = R.drawable.it_4_whi_1;
			} else if (pref_visualizer_top_color == 2) {
				b_id_items_top[0] = R.drawable.it_4_blu_1;
				b_id_items_top[1] = R.drawable.it_4_blu_1;
				b_id_items_top[2] = R.drawable.it_4_blu_1;
				b_id_items_top[3] = R.drawable.it_4_blu_1;
				b_id_items_top[4] = R.drawable.it_4_blu_1;
				b_id_items_top[5] = R.drawable.it_4_blu_1;
				b_id_items_top[6] = R.drawable.it_4_blu_1;
			} else if (pref_visualizer_top_color == 3) {
				b_id_items_top[0] = R.drawable.it_4_red_1;
				b_id_items_top[1] = R.drawable.it_4_red_1;
				b_id_items_top[2] = R.drawable.it_4_red_1;
				b_id_items_top[3] = R.drawable.it_4_red_1;
				b_id_items_top[4] = R.drawable.it_4_red_1;
				b_id_items_top[5] = R.drawable.it_4_red_1;
				b_id_items_top[6] = R.drawable.it_4_red_1;
			} else if (pref_visualizer_top_color == 4) {
				b_id_items_top[0] = R.drawable.it_4_yel_1;
				b_id_items_top[1] = R.drawable.it_4_yel_1;
				b_id_items_top[2] = R.drawable.it_4_yel_1;
				b_id_items_top[3] = R.drawable.it_4_yel_1;
				b_id_items_top[4] = R.drawable.it_4_yel_1;
				b_id_items_top[5] = R.drawable.it_4_yel_1;
				b_id_items_top[6] = R.drawable.it_4_yel_1;
			} else {
				b_id_items_top[0] = R.drawable.it_4_bla_1;
				b_id_items_top[1] = R.drawable.it_4_bla_1;
				b_id_items_top[2] = R.drawable.it_4_bla_1;
				b_id_items_top[3] = R.drawable.it_4_bla_1;
				b_id_items_top[4] = R.drawable.it_4_bla_1;
				b_id_items_top[5] = R.drawable.it_4_bla_1;
				b_id_items_top[6] = R.drawable.it_4_bla_1;
			}
		} else {
			// Any type value not matched above uses the it_5 drawables for all four sets, just as
			// the background chain does.
			if (pref_visualizer_item_color == 0) {
				b_id_items[0] = R.drawable.it_5_gre_1;
				b_id_items[1] = R.drawable.it_5_gre_1;
				b_id_items[2] = R.drawable.it_5_gre_1;
				b_id_items[3] = R.drawable.it_5_gre_1;
				b_id_items[4] = R.drawable.it_5_gre_1;
				b_id_items[5] = R.drawable.it_5_gre_1;
				b_id_items[6] = R.drawable.it_5_gre_1;
			} else if (pref_visualizer_item_color == 1) {
				b_id_items[0] = R.drawable.it_5_bla_1;
				b_id_items[1] = R.drawable.it_5_bla_1;
				b_id_items[2] = R.drawable.it_5_bla_1;
				b_id_items[3] = R.drawable.it_5_bla_1;
				b_id_items[4] = R.drawable.it_5_bla_1;
				b_id_items[5] = R.drawable.it_5_bla_1;
				b_id_items[6] = R.drawable.it_5_bla_1;
			} else if (pref_visualizer_item_color == 2) {
				b_id_items[0] = R.drawable.it_5_blu_1;
				b_id_items[1] = R.drawable.it_5_blu_1;
				b_id_items[2] = R.drawable.it_5_blu_1;
				b_id_items[3] = R.drawable.it_5_blu_1;
				b_id_items[4] = R.drawable.it_5_blu_1;
				b_id_items[5] = R.drawable.it_5_blu_1;
				b_id_items[6] = R.drawable.it_5_blu_1;
			} else if (pref_visualizer_item_color == 3) {
				b_id_items[0] = R.drawable.it_5_red_1;
				b_id_items[1] = R.drawable.it_5_red_1;
				b_id_items[2] = R.drawable.it_5_red_1;
				b_id_items[3] = R.drawable.it_5_red_1;
				b_id_items[4] = R.drawable.it_5_red_1;
				b_id_items[5] = R.drawable.it_5_red_1;
				b_id_items[6] = R.drawable.it_5_red_1;
			} else if (pref_visualizer_item_color == 4) {
				b_id_items[0] = R.drawable.it_5_yel_1;
				b_id_items[1] = R.drawable.it_5_yel_1;
				b_id_items[2] = R.drawable.it_5_yel_1;
				b_id_items[3] = R.drawable.it_5_yel_1;
				b_id_items[4] = R.drawable.it_5_yel_1;
				b_id_items[5] = R.drawable.it_5_yel_1;
				b_id_items[6] = R.drawable.it_5_yel_1;
			} else {
				b_id_items[0] = R.drawable.it_5_ora_1;
				b_id_items[1] = R.drawable.it_5_ora_1;
				b_id_items[2] = R.drawable.it_5_ora_1;
				b_id_items[3] = R.drawable.it_5_ora_1;
				b_id_items[4] = R.drawable.it_5_ora_1;
				b_id_items[5] = R.drawable.it_5_ora_1;
				b_id_items[6] = R.drawable.it_5_ora_1;
			}

			if (pref_visualizer_maxitem_color == 0) {
				b_id_items_max[0] = R.drawable.it_5_gre_1;
				b_id_items_max[1] = R.drawable.it_5_gre_1;
				b_id_items_max[2] = R.drawable.it_5_gre_1;
				b_id_items_max[3] = R.drawable.it_5_gre_1;
				b_id_items_max[4] = R.drawable.it_5_gre_1;
				b_id_items_max[5] = R.drawable.it_5_gre_1;
				b_id_items_max[6] = R.drawable.it_5_gre_1;
			} else if (pref_visualizer_maxitem_color == 1) {
				b_id_items_max[0] = R.drawable.it_5_bla_1;
				b_id_items_max[1] = R.drawable.it_5_bla_1;
				b_id_items_max[2] = R.drawable.it_5_bla_1;
				b_id_items_max[3] = R.drawable.it_5_bla_1;
				b_id_items_max[4] = R.drawable.it_5_bla_1;
				b_id_items_max[5] = R.drawable.it_5_bla_1;
				b_id_items_max[6] = R.drawable.it_5_bla_1;
			} else if (pref_visualizer_maxitem_color == 2) {
				b_id_items_max[0] = R.drawable.it_5_blu_1;
				b_id_items_max[1] = R.drawable.it_5_blu_1;
				b_id_items_max[2] = R.drawable.it_5_blu_1;
				b_id_items_max[3] = R.drawable.it_5_blu_1;
				b_id_items_max[4] = R.drawable.it_5_blu_1;
				b_id_items_max[5] = R.drawable.it_5_blu_1;
				b_id_items_max[6] = R.drawable.it_5_blu_1;
			} else if (pref_visualizer_maxitem_color == 3) {
				b_id_items_max[0] = R.drawable.it_5_red_1;
				b_id_items_max[1] = R.drawable.it_5_red_1;
				b_id_items_max[2] = R.drawable.it_5_red_1;
				b_id_items_max[3] = R.drawable.it_5_red_1;
				b_id_items_max[4] = R.drawable.it_5_red_1;
				b_id_items_max[5] = R.drawable.it_5_red_1;
				b_id_items_max[6] = R.drawable.it_5_red_1;
			} else if (pref_visualizer_maxitem_color == 4) {
				b_id_items_max[0] = R.drawable.it_5_yel_1;
				b_id_items_max[1] = R.drawable.it_5_yel_1;
				b_id_items_max[2] = R.drawable.it_5_yel_1;
				b_id_items_max[3] = R.drawable.it_5_yel_1;
				b_id_items_max[4] = R.drawable.it_5_yel_1;
				b_id_items_max[5] = R.drawable.it_5_yel_1;
				b_id_items_max[6] = R.drawable.it_5_yel_1;
			} else {
				b_id_items_max[0] = R.drawable.it_5_ora_1;
				b_id_items_max[1] = R.drawable.it_5_ora_1;
				b_id_items_max[2] = R.drawable.it_5_ora_1;
				b_id_items_max[3] = R.drawable.it_5_ora_1;
				b_id_items_max[4] = R.drawable.it_5_ora_1;
				b_id_items_max[5] = R.drawable.it_5_ora_1;
				b_id_items_max[6] = R.drawable.it_5_ora_1;
			}

			if (pref_visualizer_item_mirror_color == 0) {
				b_id_items_mirror[0] = R.drawable.it_5_gre_1;
				b_id_items_mirror[1] = R.drawable.it_5_gre_1;
				b_id_items_mirror[2] = R.drawable.it_5_gre_1;
				b_id_items_mirror[3] = R.drawable.it_5_gre_1;
				b_id_items_mirror[4] = R.drawable.it_5_gre_1;
				b_id_items_mirror[5] = R.drawable.it_5_gre_1;
				b_id_items_mirror[6] = R.drawable.it_5_gre_1;
			} else if (pref_visualizer_item_mirror_color == 1) {
				b_id_items_mirror[0] = R.drawable.it_5_bla_1;
				b_id_items_mirror[1] = R.drawable.it_5_bla_1;
				b_id_items_mirror[2] = R.drawable.it_5_bla_1;
				b_id_items_mirror[3] = R.drawable.it_5_bla_1;
				b_id_items_mirror[4] = R.drawable.it_5_bla_1;
				b_id_items_mirror[5] = R.drawable.it_5_bla_1;
				b_id_items_mirror[6] = R.drawable.it_5_bla_1;
			} else if (pref_visualizer_item_mirror_color == 2) {
				b_id_items_mirror[0] = R.drawable.it_5_blu_1;
				b_id_items_mirror[1] = R.drawable.it_5_blu_1;
				b_id_items_mirror[2] = R.drawable.it_5_blu_1;
				b_id_items_mirror[3] = R.drawable.it_5_blu_1;
				b_id_items_mirror[4] = R.drawable.it_5_blu_1;
				b_id_items_mirror[5] = R.drawable.it_5_blu_1;
				b_id_items_mirror[6] = R.drawable.it_5_blu_1;
			} else if (pref_visualizer_item_mirror_color == 3) {
				b_id_items_mirror[0] = R.drawable.it_5_red_1;
				b_id_items_mirror[1] = R.drawable.it_5_red_1;
				b_id_items_mirror[2] = R.drawable.it_5_red_1;
				b_id_items_mirror[3] = R.drawable.it_5_red_1;
				b_id_items_mirror[4] = R.drawable.it_5_red_1;
				b_id_items_mirror[5] = R.drawable.it_5_red_1;
				b_id_items_mirror[6] = R.drawable.it_5_red_1;
			} else if (pref_visualizer_item_mirror_color == 4) {
				b_id_items_mirror[0] = R.drawable.it_5_yel_1;
				b_id_items_mirror[1] = R.drawable.it_5_yel_1;
				b_id_items_mirror[2] = R.drawable.it_5_yel_1;
				b_id_items_mirror[3] = R.drawable.it_5_yel_1;
				b_id_items_mirror[4] = R.drawable.it_5_yel_1;
				b_id_items_mirror[5] = R.drawable.it_5_yel_1;
				b_id_items_mirror[6] = R.drawable.it_5_yel_1;
			} else {
				b_id_items_mirror[0] = R.drawable.it_5_ora_1;
				b_id_items_mirror[1] = R.drawable.it_5_ora_1;
				b_id_items_mirror[2] = R.drawable.it_5_ora_1;
				b_id_items_mirror[3] = R.drawable.it_5_ora_1;
				b_id_items_mirror[4] = R.drawable.it_5_ora_1;
				b_id_items_mirror[5] = R.drawable.it_5_ora_1;
				b_id_items_mirror[6] = R.drawable.it_5_ora_1;
			}

			if (pref_visualizer_top_color == 0) {
				b_id_items_top[0] = R.drawable.it_5_gre_1;
				b_id_items_top[1] = R.drawable.it_5_gre_1;
				b_id_items_top[2] = R.drawable.it_5_gre_1;
				b_id_items_top[3] = R.drawable.it_5_gre_1;
				b_id_items_top[4] = R.drawable.it_5_gre_1;
				b_id_items_top[5] = R.drawable.it_5_gre_1;
				b_id_items_top[6] = R.drawable.it_5_gre_1;
			} else if (pref_visualizer_top_color == 1) {
				b_id_items_top[0] = R.drawable.it_5_bla_1;
				b_id_items_top[1] = R.drawable.it_5_bla_1;
				b_id_items_top[2] = R.drawable.it_5_bla_1;
				b_id_items_top[3] = R.drawable.it_5_bla_1;
				b_id_items_top[4] = R.drawable.it_5_bla_1;
				b_id_items_top[5] = R.drawable.it_5_bla_1;
				b_id_items_top[6] = R.drawable.it_5_bla_1;
			} else if (pref_visualizer_top_color == 2) {
				b_id_items_top[0] = R.drawable.it_5_blu_1;
				b_id_items_top[1] = R.drawable.it_5_blu_1;
				b_id_items_top[2] = R.drawable.it_5_blu_1;
				b_id_items_top[3] = R.drawable.it_5_blu_1;
				b_id_items_top[4] = R.drawable.it_5_blu_1;
				b_id_items_top[5] = R.drawable.it_5_blu_1;
				b_id_items_top[6] = R.drawable.it_5_blu_1;
			} else if (pref_visualizer_top_color == 3) {
				b_id_items_top[0] = R.drawable.it_5_red_1;
				b_id_items_top[1] = R.drawable.it_5_red_1;
				b_id_items_top[2] = R.drawable.it_5_red_1;
				b_id_items_top[3] = R.drawable.it_5_red_1;
				b_id_items_top[4] = R.drawable.it_5_red_1;
				b_id_items_top[5] = R.drawable.it_5_red_1;
				b_id_items_top[6] = R.drawable.it_5_red_1;
			} else if (pref_visualizer_top_color == 4) {
				b_id_items_top[0] = R.drawable.it_5_yel_1;
				b_id_items_top[1] = R.drawable.it_5_yel_1;
				b_id_items_top[2] = R.drawable.it_5_yel_1;
				b_id_items_top[3] = R.drawable.it_5_yel_1;
				b_id_items_top[4] = R.drawable.it_5_yel_1;
				b_id_items_top[5] = R.drawable.it_5_yel_1;
				b_id_items_top[6] = R.drawable.it_5_yel_1;
			} else {
				b_id_items_top[0] = R.drawable.it_5_ora_1;
				b_id_items_top[1] = R.drawable.it_5_ora_1;
				b_id_items_top[2] = R.drawable.it_5_ora_1;
				b_id_items_top[3] = R.drawable.it_5_ora_1;
				b_id_items_top[4] = R.drawable.it_5_ora_1;
				b_id_items_top[5] = R.drawable.it_5_ora_1;
				b_id_items_top[6] = R.drawable.it_5_ora_1;
			}
		}

		// decodeResource returns null for an id it cannot decode, so every id chosen above must
		// name a real bitmap or the copy call throws. The copy is mutable because onEngineInit
		// wraps the scaled background in a Canvas, and createScaledBitmap hands back the source
		// itself when the size already matches.
		b_back = BitmapFactory.decodeResource(r, b_id_back).copy(
				Bitmap.Config.ARGB_8888, true);

		// Loads the five sets slot by slot. An id repeated in several slots is decoded again for
		// each one, which gives separate bitmaps that onClean can recycle slot by slot without
		// touching a bitmap twice.
		for (int i = 0; i < b_count; i++) {

			b_items_back[i] = BitmapFactory.decodeResource(r,
					b_id_items_back[i]).copy(Bitmap.Config.ARGB_8888, true);

			b_items[i] = BitmapFactory.decodeResource(r, b_id_items[i])
					.copy(Bitmap.Config.ARGB_8888, true);

			b_items_max[i] = BitmapFactory.decodeResource(r,
					b_id_items_max[i]).copy(Bitmap.Config.ARGB_8888, true);

			b_items_top[i] = BitmapFactory.decodeResource(r,
					b_id_items_top[i]).copy(Bitmap.Config.ARGB_8888, true);

			b_items_mirror[i] = BitmapFactory.decodeResource(r,
					b_id_items_mirror[i]).copy(Bitmap.Config.ARGB_8888,
					true);
		}

	}

	// //////////////////////////////////////////////////////////////////////////
	// ENGINE //
	// //////////////////////////////////////////////////////////////////////////
	private class IndustrialVisualizerEngine extends Engine implements
			SharedPreferences.OnSharedPreferenceChangeListener {

		/**
		 * Set by onVisibilityChanged and cleared when the surface or the engine goes away. draw
		 * posts the next frame only while this is true.
		 */
		private boolean mVisible = false;
		/**
		 * A Handler built with no looper argument binds to the thread that runs the constructor,
		 * so the frame runnable always runs on that thread.
		 */
		private final Handler mHandler = new Handler();

		/**
		 * draw posts this with a 40 ms delay, and each run draws a frame and posts the next one,
		 * which forms the frame loop.
		 */
		private final Runnable mUpdateDisplay = new Runnable() {
			public void run() {
				draw();
			}
		};

		/**
		 * Field initializers run before the constructor body, so pref is ready when the
		 * constructor registers the listener.
		 */
		private SharedPreferences pref = getSharedPreferences(PREFERENCES, MODE_PRIVATE);

		/**
		 * Allocates every shared array at a fixed size: bitmap arrays of b_count slots, capture
		 * buffers of N_capture and N_capture_abs, and band arrays of N_draw_max. Any mesh width up
		 * to 16 therefore fits without reallocation. The bitmap slots stay null until
		 * onEngineInit, and onClean skips null slots.
		 */
		public IndustrialVisualizerEngine() {
			super();

			// Registered before any build, so a change made while this engine lives reaches
			// onSharedPreferenceChanged and flags a rebuild. onDestroy unregisters it.
			pref.registerOnSharedPreferenceChangeListener(this);

			b_items_back = new Bitmap[b_count];
			b_items = new Bitmap[b_count];
			b_items_max = new Bitmap[b_count];
			b_items_top = new Bitmap[b_count];
			b_items_mirror = new Bitmap[b_count];

			p_item = new Paint();

			M_capture = new int[N_capture];
			M_capture_abs = new float[N_capture_abs];
			M_draw = new float[N_draw_max];
			// Peaks start at zero, so the first frames build them up from nothing. M_draw_max is
			// not reset later, not even by onEngineInit, so peaks carry across rebuilds.
			Arrays.fill(M_draw, 0);
			M_draw_max = new float[N_draw_max];
			Arrays.fill(M_draw_max, 0);
			M_draw_normal = new float[N_draw_max];
			// Four history slots per band, indexed by band and then by age. The four weights in
			// onCapture are written for exactly N_filter = 4.
			M_draw_filter = new float[N_draw_max][N_filter];
			M_draw_filtered = new float[N_draw_max];

			// Marker row and frame countdown for each band. item_D_top starts at 0, so a falling
			// marker may drop on its first frame.
			item_Y_top = new int[N_draw_max];
			item_D_top = new int[N_draw_max];

			// mCapture is a service field, so this stops and frees a Capture that an earlier
			// engine left behind. onVisibilityChanged creates a fresh one when this engine is
			// shown.
			if (mCapture != null) {
				mCapture.stop();
				mCapture.release();
				mCapture = null;
			}
		}

		/**
		 * Rebuilds all drawing state for the current surface and settings. onSurfaceChanged calls
		 * it after setting mScreenRect, and onDraw calls it while pref_engine_reinit is set. The
		 * order matters: settings first, then the size, then onClean, then onBitmapLoad, then
		 * scaling. Tile size and row counts depend on the first loaded tile and on the surface
		 * size.
		 */
		private void onEngineInit() {

			// The key "zero" matches no setting, so only the initall flag loads the values. The
			// theme block tests its key alone and is skipped here, so the individual stored
			// settings stay in force. reinit is false, so this call does not flag another rebuild.
			onPreferencesInit(pref, "zero", false, true);

			// The size is the surface's, as onSurfaceChanged set it in mScreenRect. It can be
			// wider than the display, as on a scrolling home screen.
			width_canvas = mScreenRect.width();
			height_canvas = mScreenRect.height();

			// Recycles the bitmaps from the previous build before onBitmapLoad replaces their
			// references.
			onClean();

			onBitmapLoad();

			// Stretches the background to the surface size without filtering. c_back then draws
			// the tiles into this same bitmap, so b_back holds picture and tiles together and
			// onDraw paints both with one call.
			b_back = Bitmap.createScaledBitmap(b_back, width_canvas,
					height_canvas, false);
			c_back = new Canvas(b_back);

			// pref_background_mesh is always between 4 and 16, which keeps N_draw within the
			// 16-slot band arrays.
			mesh_x_count = pref_background_mesh;

			N_draw = mesh_x_count;

			// For example, a 720 px surface with 5 columns gives width_item 144.
			width_item = (float) width_canvas / mesh_x_count;

			// Tile height keeps the aspect ratio of the first background tile. For example, a 100
			// x 50 tile at width_item 144 gives scale_item 0.694 and height_item 72.
			scale_item = b_items_back[0].getWidth() / width_item;
			height_item = b_items_back[0].getHeight() / scale_item;
			// One extra row covers the strip left at the bottom. For example, 1280 / 72 = 17.8
			// truncates to 17, plus 1 gives 18 rows, and the last row lies partly off the surface.
			mesh_y_count = (int) (height_canvas / height_item) + 1;

			// Each cell holds the slot index, from 0 to 6, of its variant. The background tile and
			// any bar, marker or reflection item drawn in that cell all use this index.
			mesh = new int[mesh_y_count][mesh_x_count];

			// Every slot of every set is scaled to the same whole-pixel size, truncated from
			// width_item and height_item, while draw positions use the unrounded floats.
			for (int i_b = 0; i_b < b_count; i_b++) {
				b_items_back[i_b] = Bitmap.createScaledBitmap(b_items_back[i_b],
						(int) width_item, (int) height_item, true);
				b_items[i_b] = Bitmap.createScaledBitmap(b_items[i_b],
						(int) width_item, (int) height_item, true);
				b_items_max[i_b] = Bitmap.createScaledBitmap(b_items_max[i_b],
						(int) width_item, (int) height_item, true);
				b_items_top[i_b] = Bitmap.createScaledBitmap(b_items_top[i_b],
						(int) width_item, (int) height_item, true);
				b_items_mirror[i_b] = Bitmap.createScaledBitmap(
						b_items_mirror[i_b], (int) width_item,
						(int) height_item, true);
			}

			// Fills the mesh row by row, left to right, and draws each chosen tile into the
			// background when tiles are enabled.
			for (int mesh_y = 0; mesh_y < mesh_y_count; mesh_y++)
				for (int mesh_x = 0; mesh_x < mesh_x_count; mesh_x++) {

					float x_item = width_item * mesh_x;
					float y_item = height_item * mesh_y;

					// nextInt() % b_count lies in -6..6, and Math.abs folds it into 0..6. The
					// single retry only lowers the chance of repeating the cell before it; a
					// repeat can still happen.
					Random random = new Random();
					int item_i_random = Math.abs(random.nextInt() % b_count);
					if (item_i_random == item_i_random_prev) {
						item_i_random = Math.abs(random.nextInt() % b_count);
					}
					// item_i_random_prev is a field, so the check also links the last cell of one
					// row to the first cell of the next, and it carries over from one rebuild to
					// the next.
					item_i_random_prev = item_i_random; // do not run together

					mesh[mesh_y][mesh_x] = item_i_random;
					// The mesh is filled either way, so bars keep their variants even when the
					// background tiles are hidden.
					if (pref_background_item_enable)
						c_back.drawBitmap(b_items_back[item_i_random], x_item,
								y_item, null);
				}

			// Rounds the row count down to a multiple of 4, takes half and adds one. For example,
			// 18 rows give (18 - 2) * 2 / 4 + 1 = 9 items and item_range 9 * 72 = 648 px.
			// item_count_norm is then 9 * 7 / 10 = 6, so a bar's seventh item and those above it
			// use the taller-row set.
			item_count_max = (mesh_y_count-(mesh_y_count%4))*2/4 + 1;
			item_range = item_count_max * height_item;
			item_count_norm = item_count_max * 7 / 10;

			// Align 1 puts the base at the bottom edge, and any other value puts it about three
			// quarters of the way down. With 18 rows the default gives 16 * 3 / 4 + 1 = 13, which
			// leaves rows 13 to 17 for reflections.
			if (pref_visualizer_align == 1) {
				item_y_offset = mesh_y_count;
			} else {
				item_y_offset = (mesh_y_count-(mesh_y_count%4))*3/4 + 1;
			}
			Arrays.fill(item_Y_top, item_y_offset); // reset peak markers to the base row

			// Reflections get half the bar range: 9 / 2 = 4 items, or 288 px in the example. With
			// align 1 the base equals the row count, so every reflection row falls outside the
			// mesh and none is drawn.
			item_count_mirror = item_count_max / 2;
			item_range_mirror = item_count_mirror * height_item;

			// Frames a falling marker waits before dropping a row: 1, 3 or 7 from
			// onPreferencesInit, which is 40, 120 or 280 ms at one frame per 40 ms.
			item_D_top_value = pref_visualizer_top_speed;

			// Cleared only after a full rebuild, so onDraw stops calling this method until a later
			// preference change sets the flag again.
			pref_engine_reinit = false;
		}

		/**
		 * Turns one Capture read into N_draw bar heights, in pixels, in M_draw. It takes
		 * magnitudes of value pairs and averages them per band, then fills in random values after
		 * a long silence if that option is on. It then smooths each band over recent frames and
		 * scales it against the band's decaying peak. onEngineInit must already have set N_draw
		 * and item_range, and onVisualizerDraw reads M_draw right afterwards.
		 */
		private void onCapture() {

			if (mCapture != null) {
				// The returned array replaces M_capture, so its length is whatever Capture gives;
				// the loop below reads only indexes 0 to 255.
				M_capture = mCapture.getFormattedData(1, 1);
			} else {
				// Without a Capture every band reads zero, which the silence check below may then
				// fill in.
				Arrays.fill(M_capture, 0);
			}

			// Each entry is the magnitude of one consecutive pair, sqrt(a * a + b * b). For
			// example, the pair 3, 4 gives 5. The 128 pairs use the first 256 values.
			for (int i = 0; i < N_capture_abs; i++) {
				M_capture_abs[i] = (float) Math.sqrt(M_capture[2 * i]
						* M_capture[2 * i] + M_capture[2 * i + 1]
						* M_capture[2 * i + 1]);
			}

			// Integer division, so magnitudes left over at the top end are skipped. For example, 5
			// bands take 25 each and use 125 of the 128, while 16 bands take 8 each and use all of
			// them.
			int N_in_draw = N_capture_abs / N_draw;

			for (int i = 0; i < N_draw; i++) {
				float M_in_draw = 0;
				for (int j = 0; j < N_in_draw; j++) {
					int index_j = i * N_in_draw + j;
					// With N_in_draw = 128 / N_draw, the highest index is N_draw * N_in_draw - 1,
					// which is at most 127, so this clamp only takes effect if these sizes change.
					if (index_j >= N_capture_abs)
						index_j = N_capture_abs - 1;
					M_in_draw = M_in_draw + M_capture_abs[index_j];
				}
				// Dividing gives the mean, so a band's value does not grow with the number of
				// magnitudes it covers.
				M_in_draw = M_in_draw / N_in_draw;
				M_draw[i] = M_in_draw;
			}

			// check nosound
			if (pref_visualizer_nosound_enable) {
				// M_sum is a field, reset here each frame before the bands are added. It is
				// exactly 0 only when every band averaged to 0.
				M_sum = 0;
				for (int i = 0; i < N_draw; i++)
					M_sum = M_sum + M_draw[i];
				if (M_sum == 0) {
					// nosound_time_start is 0 at first, so the first silent frame after start
					// already exceeds the 4500 ms wait. After that, any frame with a nonzero sum
					// restarts the wait.
					if (System.currentTimeMillis() - nosound_time_start > nosound_delay) {
						// Random values from 0 to 5 per band stand in during silence. They pass
						// through the smoothing and peak scaling below like real data, so the bars
						// drift rather than jump.
						Random rand = new Random();
						for (int i = 0; i < N_draw; i++)
							M_draw[i] = rand.nextFloat() * 5;
					}
				} else {
					nosound_time_start = System.currentTimeMillis();
				}
			}

			// smooth with the previous frames
			for (int i = 0; i < N_draw; i++) {
				// Slot 0 takes this frame's raw value before the weighted sum. The weights 0.5,
				// 0.3, 0.1 and 0.1 add up to 1, so a steady input passes through unchanged. For
				// example, a band that jumps from 0 to 10 shows 5, then 8, then 9, then 10.
				M_draw_filter[i][0] = M_draw[i];
				M_draw_filtered[i] = M_draw_filter[i][0] * 0.5f
						+ M_draw_filter[i][1] * 0.3f
						+ M_draw_filter[i][2] * 0.1f
						+ M_draw_filter[i][3] * 0.1f;
				// Shifting after the sum ages every slot by one frame. The raw value, not the
				// smoothed one, moves into slot 1 for the next frame.
				for (int r = N_filter - 1; r > 0; r--) {
					M_draw_filter[i][r] = M_draw_filter[i][r - 1];
				}
				M_draw[i] = M_draw_filtered[i];
			}

			for (int i = 0; i < N_draw; i++) {
				// The peak is raised before the division, so the ratio never exceeds 1 and the
				// height stays between 0 and item_range.
				if (M_draw[i] > M_draw_max[i])
					M_draw_max[i] = M_draw[i];
				// The value becomes a share of the band's running peak, in pixels. For example,
				// with a peak of 40, a value of 20 and item_range 700, the height is 0.5 * 700 =
				// 350. While a band's peak is still 0, a silent frame gives 0/0 = NaN, and the int
				// casts in onVisualizerDraw turn that into zero full rows. Markers show only for
				// values above 0, so it draws none of them either.
				M_draw_normal[i] = M_draw[i] / M_draw_max[i] * item_range;
				M_draw[i] = M_draw_normal[i];
				// Peaks decay by 0.015 per frame, about 0.375 per second at 25 frames a second, so
				// quieter input slowly fills more of the range. Decay stops once a peak drops
				// below 1.0, so such a peak stays there until a louder value raises it.
				if (M_draw_max[i] >= 1.0f)
					M_draw_max[i] = M_draw_max[i] - 0.015f;
			}

		}

		// //////////////////////////////////////////////////////////////////////////
		private void onClean() {
			// Recycles and drops every bitmap from the last build so onBitmapLoad can replace
			// them. The null checks make the first call, when the arrays hold only nulls, do
			// nothing but the gc request. c_back is only dropped, since the bitmap it wraps is
			// recycled here.
			if (b_back != null) {
				b_back.recycle();
				b_back = null;
			}
			if (c_back != null) {
				c_back = null;
			}

			for (int i = 0; i < b_count; i++) {
				if (b_items_back[i] != null) {
					b_items_back[i].recycle();
					b_items_back[i] = null;
				}
				if (b_items[i] != null) {
					b_items[i].recycle();
					b_items[i] = null;
				}
				if (b_items_max[i] != null) {
					b_items_max[i].recycle();
					b_items_max[i] = null;
				}
				if (b_items_top[i] != null) {
					b_items_top[i].recycle();
					b_items_top[i] = null;
				}
				if (b_items_mirror[i] != null) {
					b_items_mirror[i].recycle();
					b_items_mirror[i] = null;
				}
			}

			// Asks the runtime to collect the released bitmaps before new ones are decoded. It is
			// only a request.
			System.gc();
		}

		/**
		 * Starts Capture and the frame loop when shown and stops both when hidden. The Capture is
		 * created once and reused across visibility changes; only onDestroy releases it.
		 */
		@Override
		public void onVisibilityChanged(boolean visible) {
			// Set before draw below, so that first frame schedules the next one.
			mVisible = visible;
			if (visible) {
				if (mCapture == null) {
					mCapture = new Capture(N_capture);
				}
				mCapture.start();
				draw();
			} else {
				// Removing the pending frame stops the loop at once. Because mVisible is now
				// false, draw would also stop posting, but one frame could still be queued.
				mHandler.removeCallbacks(mUpdateDisplay);
				if (mCapture != null) {
					mCapture.stop();
				}
			}
		}

		/**
		 * Any change in size or format rebuilds all state for the new surface and then draws one
		 * frame at once.
		 */
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);

			// onEngineInit takes the size from mScreenRect, and draw locks this rectangle, so it
			// has to be set first.
			mScreenRect = new Rect(0, 0, width, height);

			onEngineInit();

			draw();
		}

		/**
		 * Stops the loop so that no frame tries to lock the destroyed surface. Capture is left
		 * running here.
		 */
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			mVisible = false;
			mHandler.removeCallbacks(mUpdateDisplay);
		}

		/**
		 * Clearing mVisible and removing the callback stops the frame loop. The engine stops
		 * listening to its preferences and releases the capture.
		 */
		@Override
		public void onDestroy() {
			// Clearing mCapture after the release means a later engine of this service creates its
			// own Capture the next time it becomes visible.
			super.onDestroy();
			mVisible = false;
			mHandler.removeCallbacks(mUpdateDisplay);
			pref.unregisterOnSharedPreferenceChangeListener(this);
			if (mCapture != null) {
				mCapture.release();
				mCapture = null;
			}
		}

		// //////////////////////////////////////////////////////////////////////////
		@SuppressLint("WrongCall")
		private void draw() {
			// Draws one frame and schedules the next. Locking mScreenRect covers the whole
			// surface. A null canvas skips drawing but still reschedules. The finally block posts
			// any locked canvas back, so an exception in onDraw does not leave the surface locked.
			// The SuppressLint annotation silences lint about calling a method named onDraw
			// directly.
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				c = holder.lockCanvas(mScreenRect);
				if (c != null) {
					onDraw(c);
				}
			} finally {
				if (c != null) {
					try {
						// An IllegalArgumentException from posting is swallowed, so the
						// rescheduling below still runs.
						holder.unlockCanvasAndPost(c);
					} catch (IllegalArgumentException e) {
					}
				}
			}

			// Reschedule the next redraw
			mHandler.removeCallbacks(mUpdateDisplay);
			// Removing first means only one frame is ever pending, even when draw is entered from
			// several places, such as onVisibilityChanged, onSurfaceChanged and the runnable.
			if (mVisible) {
				// redraw every 40 ms
				mHandler.postDelayed(mUpdateDisplay, 40);
			}
		}

		/**
		 * Paints each band in column i of the mesh: whole items stacked up from the base row
		 * item_y_offset, a faded partial item above them, an optional peak marker and an optional
		 * fading reflection below the base. Heights come from M_draw in pixels, so onCapture must
		 * run first in the same frame. Mesh row 0 is the top. Each item uses the variant stored
		 * for its cell, and any item whose row lies outside the mesh is skipped.
		 */
		private void onVisualizerDraw(Canvas c) {

			// Equals width_item when the canvas is the same size as the surface measured in
			// onEngineInit.
			float width_step = (float) c.getWidth() / N_draw;

			for (int i = 0; i < N_draw; i++) {

				float M_in_draw = M_draw[i];
				// Number of whole items in the bar, using the integer tile height. For example,
				// 350 px with 72 px tiles gives (350 - 62) / 72 = 4.
				int count_item_in_draw = ((int) M_in_draw - (int) M_in_draw
						% (int) height_item)
						/ (int) height_item;

				// full items
				float item_x = i * width_step;

				// Item j sits in row item_y_offset - 1 - j, one row higher for each item. With
				// base 13 and 4 items, rows 12, 11, 10 and 9 are filled.
				for (int j = 0; j < count_item_in_draw; j++) {
					float item_y = item_y_offset * height_item - height_item
							- j * height_item;
					boolean item_in_canvas = false;
					int mesh_y = item_y_offset - j - 1;
					// This keeps the mesh lookup in bounds when a bar reaches past row 0.
					if ((mesh_y >= 0)
							& (mesh_y <= mesh_y_count - 1))
						item_in_canvas = true;
					// Items below item_count_norm use the ordinary set and the rest use the
					// taller-row set; with norm 6, items 6 and up switch. Whole items are drawn
					// with a null paint, so alpha left on p_item does not affect them.
					if (j < item_count_norm) {
						if (item_in_canvas)
							c.drawBitmap(b_items[mesh[mesh_y][i]],
									item_x, item_y, null);
					} else {
						if (item_in_canvas)
							c.drawBitmap(b_items_max[mesh[mesh_y][i]],
									item_x, item_y, null);
					}
				}

				// last, partially filled item

				int item_last_alpha = 255;
				// With smoothing, alpha is the filled share of the next tile: 350 % 72 = 62 gives
				// 255 * 62 / 72 = 219. Without smoothing this item is fully opaque, so each band
				// shows one item above its whole items, even at zero height.
				if (pref_visualizer_smooth)
					item_last_alpha = (int) (255.0f
							* (M_in_draw % height_item) / height_item);
				p_item.setAlpha(item_last_alpha);

				// Sits one row above the last whole item, in row item_y_offset - count - 1, which
				// is row 8 in the example.
				float item_y = item_y_offset * height_item - height_item
						- count_item_in_draw * height_item;
				boolean item_in_canvas = false;
				int mesh_y = item_y_offset - count_item_in_draw - 1;
				if ((mesh_y >= 0) & (mesh_y <= mesh_y_count - 1))
					item_in_canvas = true;
				// The number of whole items below it picks the set, by the same rule as for the
				// whole items.
				if (count_item_in_draw < item_count_norm) {
					if (item_in_canvas)
						c.drawBitmap(b_items[mesh[mesh_y][i]], item_x,
								item_y, p_item);
				} else {
					if (item_in_canvas) {
						c.drawBitmap(b_items_max[mesh[mesh_y][i]],
								item_x, item_y, p_item);
					}
				}

				// peak marker
				if (pref_visualizer_top_enable) {
					// Hold value 0 makes the marker fall. It jumps to the row just above the bar's
					// partial item whenever the bar reaches it, then drops one row every
					// item_D_top_value frames.
					if (pref_visualizer_top_hold == 0) {
						// Larger row numbers are lower on screen, so this fires when the marker is
						// at or below the partial item. In the example the marker moves to row 13
						// - 4 - 2 = 7. At zero height nothing lifts the marker.
						if ((M_in_draw > 0)
								& (item_Y_top[i] >= item_y_offset
										- count_item_in_draw - 1))
							item_Y_top[i] = item_y_offset - count_item_in_draw
									- 1 - 1;

						boolean item_in_canvas_top = false;
						if ((item_Y_top[i] >= 0)
								& (item_Y_top[i] <= mesh_y_count - 1))
							item_in_canvas_top = true;
						// Rows from item_y_offset - 1 down are not drawn, so a marker that has
						// fallen back to the base disappears.
						if ((item_Y_top[i] < item_y_offset - 1)
								& item_in_canvas_top)
							c.drawBitmap(b_items_top[mesh[item_Y_top[i]][i]],
									item_x, height_item * item_Y_top[i], null);
						// Per-band countdown. With the default of 7, a marker drops one row every
						// 7 frames, that is every 280 ms.
						item_D_top[i]--;
						if (item_D_top[i] <= 0) {
							// The fall stops at item_y_offset, one row below the base row, where
							// the check above keeps the marker from being drawn.
							if (item_Y_top[i] < item_y_offset)
								item_Y_top[i]++;
							item_D_top[i] = item_D_top_value;
						}
					} else {
						// In hold mode the marker tracks the bar every frame and is drawn only
						// while the value is above zero.
						item_Y_top[i] = item_y_offset - count_item_in_draw - 1
								- 1;
						boolean item_in_canvas_top = false;
						if ((item_Y_top[i] >= 0)
								& (item_Y_top[i] <= mesh_y_count - 1))
							item_in_canvas_top = true;
						// The row item_y_offset - count - 2 goes negative when the bar fills the
						// top, and the bounds check then skips the marker.
						if ((M_in_draw > 0) & item_in_canvas_top) {
							c.drawBitmap(b_items_top[mesh[item_Y_top[i]][i]],
									item_x, height_item * item_Y_top[i], null);
						}
					}
				}

				// mirror items
				if (pref_visualizer_mirror_enable) {
					// Scales the bar height into the reflection range. For example, 350 / 648 *
					// 288 = 155.6 px.
					float M_in_draw_mirror = (M_in_draw / item_range)
							* item_range_mirror;
					// The remainder uses the integer tile height and the division uses the float
					// one, giving (155 - 11) / 72 = 2.0 in the example. The result is always a
					// whole number, so any value below 1 is 0 and the test below keeps it at 0.
					float count_item_in_draw_mirror_f = ((int) M_in_draw_mirror - (int) M_in_draw_mirror
							% (int) height_item)
							/ height_item;
					int count_item_in_draw_mirror = 0;
					if (count_item_in_draw_mirror_f < 1)
						count_item_in_draw_mirror = 0;
					else
						count_item_in_draw_mirror = (int) count_item_in_draw_mirror_f;
					// Reflection item j sits in row item_y_offset + j, going down from the base,
					// with alpha 200 / (j + 1): 200, 100, 66 and so on.
					for (int j = 0; j < count_item_in_draw_mirror; j++) {
						item_y = item_y_offset * height_item + j * height_item;

						int item_mirror_alpha = 200 / (j + 1);
						// p_item is shared, so each item sets its alpha right before it is drawn.
						p_item.setAlpha(item_mirror_alpha);
						mesh_y = item_y_offset + j;
						if ((mesh_y >= 0)
								& (mesh_y <= mesh_y_count - 1))
							item_in_canvas = true;
						else
							item_in_canvas = false;
						if (item_in_canvas)
							c.drawBitmap(b_items_mirror[mesh[mesh_y][i]],
									item_x, item_y, p_item);
					}

					// The partial reflection item goes one row below the last whole one, row 13 +
					// 2 = 15 in the example.
					item_y = item_y_offset * height_item + count_item_in_draw_mirror
							* height_item;
					mesh_y = item_y_offset + count_item_in_draw_mirror;
					if ((mesh_y >= 0)
							& (mesh_y <= mesh_y_count - 1))
						item_in_canvas = true;
					else
						item_in_canvas = false;
					// A count of 0 is treated as 1 so that the division below is never by zero.
					int count_item_in_draw_mirror_alpha = 1;
					if (count_item_in_draw_mirror == 0)
						count_item_in_draw_mirror_alpha = 1;
					else
						count_item_in_draw_mirror_alpha = count_item_in_draw_mirror;

					// Without smoothing, the partial item gets 200 / count, which is 100 here.
					// With smoothing, that is scaled by the filled share: 155.6 % 72 = 11.6, so
					// 100 * 11.6 / 72 gives 16.
					int item_mirror_alpha = 200 / count_item_in_draw_mirror_alpha;
					if (pref_visualizer_smooth)
						item_mirror_alpha = (int) (200.0f
								/ count_item_in_draw_mirror_alpha
								* (M_in_draw_mirror % height_item) / height_item);
					p_item.setAlpha(item_mirror_alpha);
					if (item_in_canvas)
						c.drawBitmap(b_items_mirror[mesh[mesh_y][i]],
								item_x, item_y, p_item);

				}
			}

		}

		// //////////////////////////////////////////////////////////////////////////
		private void onDraw(Canvas c) {

			// Runs one frame in a fixed order. A pending rebuild comes first, since onEngineInit
			// recycles and replaces b_back. The background comes next; it is as large as the
			// surface and so covers the previous frame. Then come the new band values, and then
			// the bars that read them.
			if (pref_engine_reinit) {
				onEngineInit();
			}

			c.drawBitmap(b_back, 0, 0, null);

			onCapture();

			onVisualizerDraw(c);

		}

		// //////////////////////////////////////////////////////////////////////////

		private void onPreferencesInit(SharedPreferences sharedPreferences,
				String key, boolean reinit, boolean initall) {

			// Reloads the setting named by key, or every setting but the theme when initall is
			// true, and sets pref_engine_reinit when reinit is true so the next frame rebuilds.
			// List settings are stored as numeric strings; one that does not parse throws
			// NumberFormatException from here. The theme block has no initall test, so only an
			// actual PREF_THEME change runs it.
			if (key.equals(PREF_THEME)) {
				pref_theme = Integer.parseInt(sharedPreferences.getString(
						PREF_THEME, "0"));
				// onThemeSet writes and commits eight settings. The registered listener is told
				// about the changed keys, and each of them then comes back through this method,
				// which reloads it and flags the rebuild.
				onThemeSet(pref_theme);
				if (reinit)
					pref_engine_reinit = true;
			}
			// The defaults used here and below for the background, tile and bar settings match the
			// values theme 0 writes.
			if (key.equals(PREF_BACKGROUND) | initall) {
				pref_background = Integer.parseInt(sharedPreferences.getString(
						PREF_BACKGROUND, "0"));
				if (reinit)
					pref_engine_reinit = true;
			}
			if (key.equals(PREF_BACKGROUND_ITEM_TYPE) | initall) {
				pref_background_item_type = Integer
						.parseInt(sharedPreferences.getString(
								PREF_BACKGROUND_ITEM_TYPE, "0"));
				if (reinit)
					pref_engine_reinit = true;
			}
			if (key.equals(PREF_BACKGROUND_ITEM_COLOR) | initall) {
				pref_background_item_color = Integer
						.parseInt(sharedPreferences.getString(
								PREF_BACKGROUND_ITEM_COLOR, "0"));
				if (reinit)
					pref_engine_reinit = true;
			}
			if (key.equals(PREF_BACKGROUND_MESH) | initall) {
				int pref_background_mesh_value = Integer
						.valueOf(sharedPreferences.getString(
								PREF_BACKGROUND_MESH, "1"));
				// Index 0 to 11 maps to 4 to 15 columns, that is index + 4. Any other value,
				// negatives included, gives 16, so N_draw always stays between 4 and 16.
				if (pref_background_mesh_value == 0) {
					pref_background_mesh = 4;
				} else if (pref_background_mesh_value == 1) {
					pref_background_mesh = 5;
				} else if (pref_background_mesh_value == 2) {
					pref_background_mesh = 6;
				} else if (pref_background_mesh_value == 3) {
					pref_background_mesh = 7;
				} else if (pref_background_mesh_value == 4) {
					pref_background_mesh = 8;
				} else if (pref_background_mesh_value == 5) {
					pref_background_mesh = 9;
				} else if (pref_background_mesh_value == 6) {
					pref_background_mesh = 10;
				} else if (pref_background_mesh_value == 7) {
					pref_background_mesh = 11;
				} else if (pref_background_mesh_value == 8) {
					pref_background_mesh = 12;
				} else if (pref_background_mesh_value == 9) {
					pref_background_mesh = 13;
				} else if (pref_background_mesh_value == 10) {
					pref_background_mesh = 14;
				} else if (pref_background_mesh_value == 11) {
					pref_background_mesh = 15;
				} else {
					pref_background_mesh = 16;
				}
				if (reinit)
					pref_engine_reinit = true;
			}
			if (key.equals(PREF_BACKGROUND_ANIM) | initall) {
				pref_background_anim = sharedPreferences.getBoolean(
						PREF_BACKGROUND_ANIM, false);
				if (reinit)
					pref_engine_reinit = true;
			}
			// Turning tiles on or off still needs a rebuild, because onEngineInit draws the tiles
			// into b_back.
			if (key.equals(PREF_BACKGROUND_ITEM_ENABLE) | initall) {
				pref_background_item_enable = sharedPreferences.getBoolean(
						PREF_BACKGROUND_ITEM_ENABLE, true);
				if (reinit)
					pref_engine_reinit = true;
			}
			if (key.equals(PREF_VISUALIZER_ITEM_TYPE) | initall) {
				pref_visualizer_item_type = Integer
						.valueOf(sharedPreferences.getString(
								PREF_VISUALIZER_ITEM_TYPE, "0"));
				if (reinit)
					pref_engine_reinit = true;
			}
			if (key.equals(PREF_VISUALIZER_ITEM_COLOR) | initall) {
				pref_visualizer_item_color = Integer
						.valueOf(sharedPreferences.getString(
								PREF_VISUALIZER_ITEM_COLOR, "1"));
				if (reinit)
					pref_engine_reinit = true;
			}
			if (key.equals(PREF_VISUALIZER_MAXITEM_COLOR) | initall) {
				pref_visualizer_maxitem_color = Integer
						.valueOf(sharedPreferences.getString(
								PREF_VISUALIZER_MAXITEM_COLOR, "4"));
				if (reinit)
					pref_engine_reinit = true;
			}
			if (key.equals(PREF_VISUALIZER_ITEM_MIRROR_COLOR) | initall) {
				pref_visualizer_item_mirror_color = Integer
						.valueOf(sharedPreferences.getString(
								PREF_VISUALIZER_ITEM_MIRROR_COLOR, "2"));
				if (reinit)
					pref_engine_reinit = true;
			}
			// Align decides item_y_offset in onEngineInit, so this change also needs the rebuild.
			if (key.equals(PREF_VISUALIZER_ALIGN) | initall) {
				pref_visualizer_align = Integer
						.valueOf(sharedPreferences.getString(
								PREF_VISUALIZER_ALIGN, "0"));
				if (reinit)
					pref_engine_reinit = true;
			}
			if (key.equals(PREF_VISUALIZER_SMOOTH) | initall) {
				pref_visualizer_smooth = sharedPreferences.getBoolean(
						PREF_VISUALIZER_SMOOTH, true);
				if (reinit)
					pref_engine_reinit = true;
			}
			if (key.equals(PREF_VISUALIZER_MIRROR_ENABLE) | initall) {
				pref_visualizer_mirror_enable = sharedPreferences
						.getBoolean(PREF_VISUALIZER_MIRROR_ENABLE, true);
				if (reinit)
					pref_engine_reinit = true;
			}
			if (key.equals(PREF_VISUALIZER_NOSOUND_ENABLE) | initall) {
				pref_visualizer_nosound_enable = sharedPreferences.getBoolean(
						PREF_VISUALIZER_NOSOUND_ENABLE, false);
				if (reinit)
					pref_engine_reinit = true;
			}
			if (key.equals(PREF_VISUALIZER_TOP_COLOR) | initall) {
				pref_visualizer_top_color = Integer
						.valueOf(sharedPreferences.getString(
								PREF_VISUALIZER_TOP_COLOR, "3"));
				if (reinit)
					pref_engine_reinit = true;
			}
			// Any value other than 0 selects hold mode in onVisualizerDraw.
			if (key.equals(PREF_VISUALIZER_TOP_HOLD) | initall) {
				pref_visualizer_top_hold = Integer
						.valueOf(sharedPreferences.getString(
								PREF_VISUALIZER_TOP_HOLD, "0"));
				if (reinit)
					pref_engine_reinit = true;
			}
			if (key.equals(PREF_VISUALIZER_TOP_SPEED) | initall) {
				int pref_visualizer_top_speed_value = Integer
						.valueOf(sharedPreferences.getString(
								PREF_VISUALIZER_TOP_SPEED, "2"));
				// 0 gives 1 frame per row, 1 gives 3 and anything else gives 7, so a larger value
				// means a slower fall.
				if (pref_visualizer_top_speed_value == 0) {
					pref_visualizer_top_speed = 1;
				} else if (pref_visualizer_top_speed_value == 1) {
					pref_visualizer_top_speed = 3;
				} else {
					pref_visualizer_top_speed = 7;
				}
				if (reinit)
					pref_engine_reinit = true;
			}
			if (key.equals(PREF_VISUALIZER_TOP_ENABLE) | initall) {
				pref_visualizer_top_enable = sharedPreferences
						.getBoolean(PREF_VISUALIZER_TOP_ENABLE, false);
				if (reinit)
					pref_engine_reinit = true;
			}
		}

		/**
		 * Writes a preset to the stored settings: the background, its tile type and color, the bar
		 * type and the four bar colors. It then commits. Mesh size, align, smoothing and the
		 * on/off switches are left alone. Themes 0 to 8 are handled one by one, and any other
		 * value, negatives included, gets the last preset.
		 */
		private void onThemeSet(int theme) {

			// getSharedPreferences returns the shared instance for a name, so these writes go to
			// the same store the engine's listener watches.
			SharedPreferences sharedPreferences = getSharedPreferences(
					PREFERENCES, MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();

			if (theme == 0) {
				editor.putString(PREF_BACKGROUND, "0");
				editor.putString(PREF_BACKGROUND_ITEM_TYPE, "0");
				editor.putString(PREF_BACKGROUND_ITEM_COLOR, "0");
				editor.putString(PREF_VISUALIZER_ITEM_TYPE, "0");
				editor.putString(PREF_VISUALIZER_ITEM_COLOR, "1");
				editor.putString(PREF_VISUALIZER_MAXITEM_COLOR, "4");
				editor.putString(PREF_VISUALIZER_ITEM_MIRROR_COLOR, "2");
				editor.putString(PREF_VISUALIZER_TOP_COLOR, "3");
			} else if (theme == 1) {
				editor.putString(PREF_BACKGROUND, "0");
				editor.putString(PREF_BACKGROUND_ITEM_TYPE, "0");
				editor.putString(PREF_BACKGROUND_ITEM_COLOR, "1");
				editor.putString(PREF_VISUALIZER_ITEM_TYPE, "0");
				editor.putString(PREF_VISUALIZER_ITEM_COLOR, "0");
				editor.putString(PREF_VISUALIZER_MAXITEM_COLOR, "4");
				editor.putString(PREF_VISUALIZER_ITEM_MIRROR_COLOR, "2");
				editor.putString(PREF_VISUALIZER_TOP_COLOR, "3");
			} else if (theme == 2) {
				editor.putString(PREF_BACKGROUND, "1");
				editor.putString(PREF_BACKGROUND_ITEM_TYPE, "1");
				editor.putString(PREF_BACKGROUND_ITEM_COLOR, "2");
				editor.putString(PREF_VISUALIZER_ITEM_TYPE, "1");
				editor.putString(PREF_VISUALIZER_ITEM_COLOR, "2");
				editor.putString(PREF_VISUALIZER_MAXITEM_COLOR, "4");
				editor.putString(PREF_VISUALIZER_ITEM_MIRROR_COLOR, "1");
				editor.putString(PREF_VISUALIZER_TOP_COLOR, "1");
			} else if (theme == 3) {
				editor.putString(PREF_BACKGROUND, "1");
				editor.putString(PREF_BACKGROUND_ITEM_TYPE, "1");
				editor.putString(PREF_BACKGROUND_ITEM_COLOR, "3");
				editor.putString(PREF_VISUALIZER_ITEM_TYPE, "1");
				editor.putString(PREF_VISUALIZER_ITEM_COLOR, "3");
				editor.putString(PREF_VISUALIZER_MAXITEM_COLOR, "4");
				editor.putString(PREF_VISUALIZER_ITEM_MIRROR_COLOR, "2");
				editor.putString(PREF_VISUALIZER_TOP_COLOR, "1");
			} else if (theme == 4) {
				editor.putString(PREF_BACKGROUND, "3");
				editor.putString(PREF_BACKGROUND_ITEM_TYPE, "2");
				editor.putString(PREF_BACKGROUND_ITEM_COLOR, "1");
				editor.putString(PREF_VISUALIZER_ITEM_TYPE, "2");
				editor.putString(PREF_VISUALIZER_ITEM_COLOR, "4");
				editor.putString(PREF_VISUALIZER_MAXITEM_COLOR, "0");
				editor.putString(PREF_VISUALIZER_ITEM_MIRROR_COLOR, "2");
				editor.putString(PREF_VISUALIZER_TOP_COLOR, "3");
			} else if (theme == 5) {
				editor.putString(PREF_BACKGROUND, "3");
				editor.putString(PREF_BACKGROUND_ITEM_TYPE, "2");
				editor.putString(PREF_BACKGROUND_ITEM_COLOR, "2");
				editor.putString(PREF_VISUALIZER_ITEM_TYPE, "2");
				editor.putString(PREF_VISUALIZER_ITEM_COLOR, "1");
				editor.putString(PREF_VISUALIZER_MAXITEM_COLOR, "0");
				editor.putString(PREF_VISUALIZER_ITEM_MIRROR_COLOR, "3");
				editor.putString(PREF_VISUALIZER_TOP_COLOR, "3");
			} else if (theme == 6) {
				editor.putString(PREF_BACKGROUND, "1");
				editor.putString(PREF_BACKGROUND_ITEM_TYPE, "3");
				editor.putString(PREF_BACKGROUND_ITEM_COLOR, "3");
				editor.putString(PREF_VISUALIZER_ITEM_TYPE, "3");
				editor.putString(PREF_VISUALIZER_ITEM_COLOR, "1");
				editor.putString(PREF_VISUALIZER_MAXITEM_COLOR, "4");
				editor.putString(PREF_VISUALIZER_ITEM_MIRROR_COLOR, "4");
				editor.putString(PREF_VISUALIZER_TOP_COLOR, "2");
			} else if (theme == 7) {
				editor.putString(PREF_BACKGROUND, "1");
				editor.putString(PREF_BACKGROUND_ITEM_TYPE, "3");
				editor.putString(PREF_BACKGROUND_ITEM_COLOR, "4");
				editor.putString(PREF_VISUALIZER_ITEM_TYPE, "3");
				editor.putString(PREF_VISUALIZER_ITEM_COLOR, "2");
				editor.putString(PREF_VISUALIZER_MAXITEM_COLOR, "3");
				editor.putString(PREF_VISUALIZER_ITEM_MIRROR_COLOR, "3");
				editor.putString(PREF_VISUALIZER_TOP_COLOR, "1");
			} else if (theme == 8) {
				editor.putString(PREF_BACKGROUND, "1");
				editor.putString(PREF_BACKGROUND_ITEM_TYPE, "4");
				editor.putString(PREF_BACKGROUND_ITEM_COLOR, "3");
				editor.putString(PREF_VISUALIZER_ITEM_TYPE, "4");
				editor.putString(PREF_VISUALIZER_ITEM_COLOR, "0");
				editor.putString(PREF_VISUALIZER_MAXITEM_COLOR, "2");
				// 5 is beyond the colors 0 to 4 tested one by one, so onBitmapLoad uses its final
				// branch for the reflection set.
				editor.putString(PREF_VISUALIZER_ITEM_MIRROR_COLOR, "5");
				editor.putString(PREF_VISUALIZER_TOP_COLOR, "1");
			} else {
				editor.putString(PREF_BACKGROUND, "1");
				editor.putString(PREF_BACKGROUND_ITEM_TYPE, "4");
				editor.putString(PREF_BACKGROUND_ITEM_COLOR, "5");
				editor.putString(PREF_VISUALIZER_ITEM_TYPE, "4");
				editor.putString(PREF_VISUALIZER_ITEM_COLOR, "1");
				editor.putString(PREF_VISUALIZER_MAXITEM_COLOR, "2");
				editor.putString(PREF_VISUALIZER_ITEM_MIRROR_COLOR, "3");
				editor.putString(PREF_VISUALIZER_TOP_COLOR, "3");
			}

			// commit writes the values before it returns, so by the time onThemeSet returns the
			// stored settings hold the preset.
			editor.commit();
		}

		/**
		 * Handles one changed key with reinit on and initall off, so only that setting is
		 * reloaded, and the rebuild waits for the next frame's onDraw. A key that matches none of
		 * the tests changes nothing.
		 */
		@Override
		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key) {
			onPreferencesInit(sharedPreferences, key, true, false);
		}

	}

	/**
	 * Name of the settings store opened by both the engine and onThemeSet.
	 */
	public static final String PREFERENCES = "com.brivetro.industrialvisualizer";

	// THEME SETTINGS
	public static final String PREF_THEME = "pref_theme";

	// BACKGROUND SETTINGS
	public static final String PREF_BACKGROUND = "pref_background";
	public static final String PREF_BACKGROUND_ITEM_TYPE = "pref_background_item_type";
	public static final String PREF_BACKGROUND_ITEM_COLOR = "pref_background_item_color";
	public static final String PREF_BACKGROUND_ITEM_ENABLE = "pref_background_item_enable";
	/**
	 * Stored as an index string and mapped to 4 to 16 columns in onPreferencesInit.
	 */
	public static final String PREF_BACKGROUND_MESH = "pref_background_mesh";
	public static final String PREF_BACKGROUND_ANIM = "pref_background_anim";

	// VISUALIZER SETTINGS
	public static final String PREF_VISUALIZER_SMOOTH = "pref_visualizer_smooth";
	public static final String PREF_VISUALIZER_ALIGN = "pref_visualizer_align";
	public static final String PREF_VISUALIZER_MIRROR_ENABLE = "pref_visualizer_mirror_enable";
	public static final String PREF_VISUALIZER_TOP_ENABLE = "pref_visualizer_top_enable";
	public static final String PREF_VISUALIZER_ITEM_TYPE = "pref_visualizer_item_type";
	public static final String PREF_VISUALIZER_ITEM_COLOR = "pref_visualizer_item_color";
	public static final String PREF_VISUALIZER_MAXITEM_COLOR = "pref_visualizer_maxitem_color";
	public static final String PREF_VISUALIZER_ITEM_MIRROR_COLOR = "pref_visualizer_item_mirror_color";
	public static final String PREF_VISUALIZER_TOP_COLOR = "pref_visualizer_top_color";
	public static final String PREF_VISUALIZER_TOP_HOLD = "pref_visualizer_top_hold";
	/**
	 * Stored as an index string and mapped to 1, 3 or 7 frames per row in onPreferencesInit.
	 */
	public static final String PREF_VISUALIZER_TOP_SPEED = "pref_visualizer_top_speed";
	public static final String PREF_VISUALIZER_NOSOUND_ENABLE = "pref_visualizer_nosound_enable";

	final String LOG_TAG = "industrial";

	// help variables
	int width_canvas;
	/**
	 * Surface size in pixels, copied from mScreenRect by onEngineInit; b_back is scaled to it.
	 */
	int height_canvas;
	/**
	 * Column count, equal to N_draw after a rebuild, and row count, which includes one partly
	 * visible row at the bottom.
	 */
	int mesh_x_count;
	int mesh_y_count;
	/**
	 * Variant slot from 0 to 6 for each cell, indexed by row and then column, with row 0 at the
	 * top.
	 */
	int[][] mesh;
	/**
	 * One value per band. After onCapture these are bar heights in pixels, from 0 to item_range.
	 */
	float[] M_draw;

	// draw bitmap items
	float[] M_draw_max;
	/**
	 * Mesh row just below the bars: whole items stack upward from row item_y_offset - 1, and
	 * reflections start at this row.
	 */
	int item_y_offset;
	float width_item;
	float height_item;
	/**
	 * Source tile width divided by cell width, used only to derive height_item.
	 */
	float scale_item;
	/**
	 * Items below this count use b_items; from this count up they use b_items_max.
	 */
	int item_count_norm;
	/**
	 * Full bar height in items; item_range gives the same height in pixels.
	 */
	int item_count_max;
	float item_range;

	// item top
	int[] item_Y_top;
	/**
	 * Frames left before a falling marker drops one row.
	 */
	int[] item_D_top;
	/**
	 * Value item_D_top is reset to, taken from pref_visualizer_top_speed at each rebuild.
	 */
	int item_D_top_value;

	// item mirror
	int item_count_mirror;
	/**
	 * Reflection height in pixels for a bar at full height.
	 */
	float item_range_mirror;

	/**
	 * Slot chosen for the previous mesh cell, kept across rows and rebuilds.
	 */
	int item_i_random_prev;

	// prefs variables
	int pref_theme;
	/**
	 * Setting values as onPreferencesInit loads them. List settings hold the stored index, while
	 * pref_background_mesh and pref_visualizer_top_speed hold the mapped column count and frame
	 * count.
	 */
	int pref_background;
	int pref_background_item_type;
	int pref_background_item_color;
	boolean pref_background_item_enable;
	int pref_background_mesh;
	boolean pref_background_anim;
	boolean pref_visualizer_smooth;
	boolean pref_visualizer_nosound_enable;
	int pref_visualizer_align;
	boolean pref_visualizer_mirror_enable;
	boolean pref_visualizer_top_enable;
	int pref_visualizer_item_type;
	int pref_visualizer_item_color;
	int pref_visualizer_maxitem_color;
	int pref_visualizer_item_mirror_color;
	int pref_visualizer_top_color;
	int pref_visualizer_top_hold;
	int pref_visualizer_top_speed;
	/**
	 * Set by a preference change and cleared at the end of onEngineInit; onDraw checks it every
	 * frame.
	 */
	boolean pref_engine_reinit = false;

	/**
	 * Set by onSurfaceChanged to the whole surface. It gives onEngineInit the size and draw the
	 * rectangle to lock.
	 */
	Rect mScreenRect;

	// DRAW
	final int b_count = 7;
	/**
	 * Background picture with the tiles drawn in, the same size as the surface.
	 */
	Bitmap b_back;
	/**
	 * Bitmap sets of b_count slots each, in this order: background tiles, ordinary bar items,
	 * taller-row items, peak markers and reflections, all scaled to one cell size.
	 */
	Bitmap[] b_items_back;
	Bitmap[] b_items;
	Bitmap[] b_items_max;
	Bitmap[] b_items_top;
	Bitmap[] b_items_mirror;
	/**
	 * Draws into b_back, and is used only while the mesh is built.
	 */
	Canvas c_back;
	/**
	 * Shared paint; each partial or reflection item sets its alpha just before drawing.
	 */
	Paint p_item;

	/**
	 * Created when first shown, stopped when hidden and released on destroy. While it is null
	 * every band reads zero.
	 */
	Capture mCapture;

	// help variables onCapture
	final int N_capture = 512;
	/**
	 * Number of magnitudes, one for each value pair in the first half of the capture buffer: 512 /
	 * 4 = 128.
	 */
	final int N_capture_abs = N_capture / 4;
	/**
	 * Number of bands actually drawn, set to the column count by onEngineInit.
	 */
	int N_draw;
	/**
	 * Size of every per-band array. The largest mesh width, 16, must not exceed it.
	 */
	final int N_draw_max = 16;

	/**
	 * History depth per band. The four weights in onCapture are written for exactly this size.
	 */
	final int N_filter = 4;

	/**
	 * Raw values from Capture, read as consecutive pairs.
	 */
	int[] M_capture;
	float[] M_capture_abs;
	float[][] M_draw_filter;
	float[] M_draw_filtered;
	float[] M_draw_normal;
	/**
	 * Sum of the band values in the current frame, used only by the silence check.
	 */
	float M_sum;
	/**
	 * nosound_time_start is the time of the last frame with a nonzero sum. It is 0 at first.
	 */
	long nosound_time_start;
	/**
	 * Milliseconds of silence before random values fill in.
	 */
	final long nosound_delay = 4500;
}
