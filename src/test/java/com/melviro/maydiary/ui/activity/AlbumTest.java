/*
 * Walks the album feature end to end: the nested ContentProvider, registered under the "media"
 * authority, serves three picture files the test writes, and AlbumHelper loads them as image
 * buckets. The test then creates an album, opens it, adds a photo, edits a caption and browses the
 * default album. Navigation uses the Screens helpers: started reads the intent a screen launched,
 * start builds the next screen from it, and back returns from the finished screen to the one
 * beneath. choosePhotos holds the chooser, grid and caption steps shared by album creation and
 * adding photos.
 */
package com.melviro.maydiary.ui.activity;

import static com.melviro.maydiary.ui.activity.Screens.add;
import static com.melviro.maydiary.ui.activity.Screens.back;
import static com.melviro.maydiary.ui.activity.Screens.idleUntilFinishing;
import static com.melviro.maydiary.ui.activity.Screens.mainScreen;
import static com.melviro.maydiary.ui.activity.Screens.picture;
import static com.melviro.maydiary.ui.activity.Screens.start;
import static com.melviro.maydiary.ui.activity.Screens.started;
import static com.melviro.maydiary.ui.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.melviro.maydiary.R;
import com.melviro.maydiary.common.AlbumHelper;
import com.melviro.maydiary.constent.ConstentCommon;
import com.melviro.maydiary.view.entity.AlbumDetailEntity;
import com.melviro.maydiary.view.entity.AlbumEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

/** Albums: create one through the image chooser, open it, add a photo, edit a caption; the default album. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

	/** The gallery: one folder holding the three pictures the test wrote. */
	public static class Gallery extends ContentProvider {
		/**
		 * Assigned by the test before the provider is registered; query reads it on every call, so
		 * it must not be null by then.
		 */
		static File[] pictures;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Each row carries its index as id, then "1", "Camera" and the file path, placed in
			// the caller's projection order; the same "1" and "Camera" on every row put all
			// pictures in one folder.
			MatrixCursor c = new MatrixCursor(projection);
			for (int i = 0; i < pictures.length; i++) {
				c.addRow(new Object[] { String.valueOf(i), "1", "Camera", pictures[i].getPath() });
			}
			return c;
		}

		/**
		 * The remaining operations return null or 0, because the test only queries.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** ChooseImageActivity → ChooseImageGridActivityAlbum (picks) → AddPhotoTextActivity (captions) → back to from. */
	private void choosePhotos(Activity from, Intent toChooser, int[] picks, String... captions) {
		ChooseImageActivity chooser = start(toChooser);
		((ListView) chooser.findViewById(R.id.choose_image_listview)).performItemClick(null, 0, 0);
		// Tapping row 0 of the folder list opens the image grid for that folder.
		Intent toGrid = started(chooser);
		ChooseImageGridActivityAlbum grid = start(toGrid);
		// Each value in picks is a grid position tapped once; position and id are passed the same.
		for (int p : picks) {
			((AdapterView<?>) grid.findViewById(R.id.gridview)).performItemClick(null, p, p);
		}
		grid.findViewById(R.id.header_confirm_button).performClick();
		Intent toText = started(grid);
		// The album's serId must reach the caption screen unchanged, since it ties the chosen
		// photos to that album.
		assertEquals(toChooser.getStringExtra("serId"), toText.getStringExtra("serId"));
		AddPhotoTextActivity photoText = start(toText);
		ListView rows = (ListView) photoText.findViewById(R.id.add_album_photo_list);
		// Caption i goes into row i, so captions must not outnumber picks.
		for (int i = 0; i < captions.length; i++) {
			((EditText) rows.getAdapter().getView(i, null, rows).findViewById(R.id.add_photo_text_context))
					.setText(captions[i]);
		}
		photoText.findViewById(R.id.header_confirm_button).performClick();
		// Screens are unwound innermost first, so each one returns to the screen that started it.
		back(photoText, grid, toText);
		back(grid, chooser, toGrid);
		back(chooser, from, toChooser);
	}

	private AlbumDetailEntity photo(AlbumDetailActivity detail, int i) {
		return (AlbumDetailEntity) ((AdapterView<?>) detail.findViewById(R.id.album_detail_gridview)).getAdapter()
				.getItem(i);
	}

	@Test
	public void createOpenAddEditAndDefaultAlbum() {
		// The pictures are written before the provider is registered and before the bucket list is
		// built, so the chooser can list them.
		Gallery.pictures = new File[] { picture("DCIM/a.png"), picture("DCIM/b.png"), picture("DCIM/c.png") };
		Robolectric.setupContentProvider(Gallery.class, "media");
		AlbumHelper.getHelper().init(RuntimeEnvironment.getApplication());
		AlbumHelper.getHelper().getImagesBucketList(true);

		Activity main = mainScreen();
		main.findViewById(R.id.photo_button).performClick();
		AlbumMainActivity albums = start(started(main));
		AdapterView<?> albumGrid = (AdapterView<?>) albums.findViewById(R.id.album_main_gridview);
		// Cell 0 is the add tile; tapping it opens AddAlbumActivity.
		albumGrid.performItemClick(null, 0, 0);
		Intent toAdd = started(albums);
		AddAlbumActivity add = start(toAdd);
		((EditText) add.findViewById(R.id.add_album_name_text)).setText("Trip");
		add.findViewById(R.id.add_album_button).performClick();
		Intent toChooser = started(add);
		// fromType 1 marks a chooser started from album creation; the default of 0 would fail the
		// check.
		assertEquals(1, toChooser.getIntExtra("fromType", 0));
		choosePhotos(add, toChooser, new int[] { 0, 1 }, "first", "second");
		back(add, albums, toAdd);
		// Three cells: the add tile at 0, the default album opened at 1 further down, and the new
		// "Trip" album at 2.
		assertEquals(3, albumGrid.getAdapter().getCount());
		// A cell that showed a cover, reused for the add tile, shows no cover.
		View cell = albumGrid.getAdapter().getView(2, null, albumGrid);
		assertNotNull(((ImageView) cell.findViewById(R.id.album_main_photo_image)).getDrawable());
		// The cell that showed a cover is passed back as convertView for the add tile, so the
		// adapter must clear the reused image rather than keep the old cover.
		cell = albumGrid.getAdapter().getView(0, cell, albumGrid);
		assertNull(((ImageView) cell.findViewById(R.id.album_main_photo_image)).getDrawable());
		// The new tile and the stored album (a reopened list) both name the saved cover file.
		AlbumMainActivity reopened = start(new Intent(albums, AlbumMainActivity.class));
		for (Activity list : new Activity[] { albums, reopened }) {
			String cover = ((AlbumEntity) ((AdapterView<?>) list.findViewById(R.id.album_main_gridview)).getAdapter()
					.getItem(2)).getAlbumPhoto();
			// Cover names are relative to maydiary/images on external storage; each list must name
			// a file that exists there.
			assertTrue(cover, new File(Environment.getExternalStorageDirectory(), "maydiary/images/" + cover).isFile());
		}

		albumGrid.performItemClick(null, 2, 2);
		AlbumDetailActivity detail = start(started(albums));
		assertEquals("Trip", text(detail, R.id.album_detail_name_text));
		assertEquals(2, ((AdapterView<?>) detail.findViewById(R.id.album_detail_gridview)).getCount());
		assertEquals("first", photo(detail, 0).getPhotoDetail());
		assertEquals("second", photo(detail, 1).getPhotoDetail());

		detail.findViewById(R.id.header_confirm_button).performClick();
		// Item 2 of the header dialog adds photos; item 1, used below, edits captions.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		toChooser = started(detail);
		choosePhotos(detail, toChooser, new int[] { 2 }, "third");
		assertEquals(3, ((AdapterView<?>) detail.findViewById(R.id.album_detail_gridview)).getCount());

		detail.findViewById(R.id.header_confirm_button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent toEdit = started(detail);
		EditPhotoTextActivity edit = start(toEdit);
		ListView rows = (ListView) edit.findViewById(R.id.add_album_photo_list);
		((EditText) rows.getAdapter().getView(0, null, rows).findViewById(R.id.add_photo_text_context))
				.setText("changed");
		edit.findViewById(R.id.header_confirm_button).performClick();
		back(edit, detail, toEdit);
		// The caption change reaches the detail screen's adapter once the edit screen returns.
		assertEquals("changed", photo(detail, 0).getPhotoDetail());

		((AdapterView<?>) detail.findViewById(R.id.album_detail_gridview)).performItemClick(null, 0, 0);
		ImagePagerActivity viewer = start(started(detail));
		assertEquals("changed", text(viewer, R.id.image_detail));
		// An album without photo rows (one that sync has not filled) saves nothing and closes.
		EditPhotoTextActivity empty = start(new Intent(albums, EditPhotoTextActivity.class).putExtra("serId", "none"));
		empty.findViewById(R.id.header_confirm_button).performClick();
		idleUntilFinishing(empty);

		// Two entries with pictures: one with type "10" and two files, one with type "2" and one
		// file; the default album gathers all three.
		add("10", "diary", new Date(), "d1.png,d2.png", "");
		add("2", "moment", new Date(), "m1.png", "");
		albumGrid.performItemClick(null, 1, 1);
		DefaultAlbumMainActivity all = start(started(albums));
		AdapterView<?> grid = (AdapterView<?>) all.findViewById(R.id.default_album_main_gridview);
		String p = ConstentCommon.IMAGE_SD_URL_PATH;
		// Expected order is the "2" entry's picture, then the "10" entry's two in their listed
		// order, each prefixed with IMAGE_SD_URL_PATH.
		assertEquals(Arrays.asList(p + "m1.png", p + "d1.png", p + "d2.png"), Arrays.asList(grid.getAdapter()
				.getItem(0), grid.getAdapter().getItem(1), grid.getAdapter().getItem(2)));
		assertEquals(3, grid.getCount());
		grid.performItemClick(null, 2, 2);
		Intent toViewer = started(all);
		// The viewer opens at the tapped index 2 and gets all three URLs, so it can page over the
		// whole default album.
		assertEquals(2, toViewer.getIntExtra("image_index", 0));
		assertEquals(3, toViewer.getStringArrayExtra("image_urls").length);
	}
}
