/*
 * Provides the app's data access over one SQLite database: a local user record, custom menu
 * (scene) rows, diary entries, photos and resource-file records. Every public method runs one
 * parameterized SQL statement through the handle opened in the constructor, then maps cursor rows
 * into entity objects. Lookups that find nothing return a new default object, an empty list, an
 * empty string or 0. Deletes other than deleteOldPerson are soft: they set delete_flag to 1 and
 * reset the row's sync marker to 0, so the row shows up in the matching *BySynStatus query.
 * updateXBySynStatus later sets the marker to 1 with a remote id and version, and
 * updateXByRemoteId overwrites local rows from remote entities. Rows still carrying user_id "0",
 * the value addUser seeds, can be moved to a real id with the update*UserId methods.
 */
package com.melviro.maydiary.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melviro.maydiary.db.entity.CustomMenu;
import com.melviro.maydiary.db.entity.Diary;
import com.melviro.maydiary.db.entity.Photo;
import com.melviro.maydiary.db.entity.Resource;
import com.melviro.maydiary.db.entity.User;
import com.melviro.maydiary.view.entity.AlbumDetailEntity;
import com.melviro.maydiary.view.entity.AlbumEntity;
import com.melviro.maydiary.view.entity.DefaultAlbumEntity;
import com.melviro.maydiary.view.entity.PhotoAndTextEntity;
import com.melviro.maydiary.view.entity.RemoteDiaryEntity;
import com.melviro.maydiary.view.entity.RemotePhotoEntity;
import com.melviro.maydiary.view.entity.RemoteSceneEntity;
import com.melviro.maydiary.view.entity.TagEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method works through the one db handle opened in the constructor. No method opens or
 * closes a connection of its own except closeDB, which ends use of the instance.
 */
public class DBManager {

	private DBHelper helper;
	/**
	 * The writable handle shared by all queries and updates, and released only by closeDB.
	 */
	private SQLiteDatabase db;

	public DBManager(Context context) {
		helper = new DBHelper(context);
		// The database is opened for writing when the manager is built, not when first used. If it
		// can't be opened for writing, getWritableDatabase throws and the constructor fails.
		db = helper.getWritableDatabase();
	}

	/**
	 * Inserts the default user row with user_id "0", an empty name and password, pwd_flag and
	 * delete_flag "0", and both timestamps set to the current time in epoch milliseconds. Each
	 * call adds another row. queryUser reads only the first row the table returns.
	 */
	public void addUser() {
		try {
			long currtime = System.currentTimeMillis();
			// The 13 values bind positionally to the 13 columns listed in the INSERT below, so the
			// two lists must change together. currtime fills both create_time and update_time.
			Object[] userObj = { "0", "", "touxiang.png", "", "0", "", "", "10001", "", "", "0",currtime, currtime };

			db.execSQL(
					"INSERT INTO user(user_id, user_name, user_image_path, password, pwd_flag, "
							+ "answer, question, skin, font_style, font_size, delete_flag, create_time, update_time) VALUES("
							+ "?,?,?,?,?,?,?,?,?,?,?,?,?)", userObj);
		} catch (Exception e) {
			// Any failure of the insert ends the whole process through System.exit(0) instead of
			// returning. Callers never observe a failed addUser.
			System.exit(0);
		}
	}

	/**
	 * Writes the new user_id onto the row with _id 1 only. It returns nothing, so a missing row
	 * goes unnoticed.
	 */
	public void updateUserId(String userId) {
		ContentValues cv = new ContentValues();
		cv.put("user_id", userId);
		String where = "_id = ?";
		// The seed user row that addUser inserts is the first row, _id 1.
		String[] whereValue = { "1" };

		db.update("user", cv, where, whereValue);
	}

	/**
	 * A hard delete, unlike the soft deletes elsewhere in this class. It removes every person row
	 * whose user_id compares greater than or equal to the given value, so the passed id itself is
	 * removed too.
	 */
	public void deleteOldPerson(String userId) {
		String where = "user_id >= ?";
		String[] whereValue = { userId };

		db.delete("person", where, whereValue);
	}

	/**
	 * Has no WHERE or ORDER BY and copies only the first row returned. If the user table is empty,
	 * the caller gets a fresh User with no fields set. delete_flag and the timestamps are never
	 * copied into the result.
	 */
	public User queryUser() {
		User user = new User();
		Cursor c = db.rawQuery("SELECT * FROM user", null);
		if (c.moveToFirst()) {
			c.move(0);
			user.userId = c.getString(c.getColumnIndex("user_id"));
			user.userName = c.getString(c.getColumnIndex("user_name"));
			user.userImagePath = c.getString(c.getColumnIndex("user_image_path"));
			user.password = c.getString(c.getColumnIndex("password"));
			user.pwdFlag = c.getString(c.getColumnIndex("pwd_flag"));
			user.answer = c.getString(c.getColumnIndex("answer"));
			user.question = c.getString(c.getColumnIndex("question"));
			user.skin = c.getString(c.getColumnIndex("skin"));
			user.fontStyle = c.getString(c.getColumnIndex("font_style"));
			user.fontSize= c.getString(c.getColumnIndex("font_size"));
		}
		c.close();
		return user;
	}

	/**
	 * Returns false when execSQL throws for any reason, such as a constraint failure; otherwise
	 * returns true. The row's _id is assigned by the database and not reported back.
	 */
	public boolean addMenu(CustomMenu menu) {
		boolean result = true;
		try {
			Object[] menuObj = { menu.userId, menu.menuImage, menu.menuName, menu.remoteId, menu.version,
					menu.syncFlag, menu.deleteFlag };
			db.execSQL("INSERT INTO custom_menu(user_id, menu_image, menu_name, "
					+ "remote_id, version, sync_flag, delete_flag) VALUES(" + "?,?,?,?,?,?,?)", menuObj);
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * Returns both the caller's rows and rows owned by user_id "100", leaving out soft-deleted
	 * ones. Results are ordered newest _id first.
	 */
	public List<CustomMenu> queryCustomMenu(String userId) {
		List<CustomMenu> menuList = new ArrayList<CustomMenu>();
		
		Cursor c = db.rawQuery("SELECT * FROM custom_menu where (user_id = ? OR user_id = ?) AND delete_flag = ? order by _id DESC", 
				new String[]{userId, "100", "0"});
		while (c.moveToNext()) {
			CustomMenu menu = new CustomMenu();
			menu._id = c.getInt(c.getColumnIndex("_id"));
			menu.userId = c.getString(c.getColumnIndex("user_id"));
			menu.menuImage = c.getString(c.getColumnIndex("menu_image"));
			menu.menuName = c.getString(c.getColumnIndex("menu_name"));
			menu.remoteId = c.getString(c.getColumnIndex("remote_id"));
			menu.version = c.getString(c.getColumnIndex("version"));
			menu.syncFlag = c.getString(c.getColumnIndex("sync_flag"));
			menu.deleteFlag = c.getString(c.getColumnIndex("delete_flag"));
			menuList.add(menu);
		}
		c.close();
		return menuList;
	}
	
	/**
	 * The int arguments are turned into strings for binding, and only the first match is copied.
	 * On a miss, the returned CustomMenu keeps its default field values, and only those defaults
	 * show that nothing was found.
	 */
	public CustomMenu querySceneByRemoteId(int sceneId, int userId) {
		String querySql = "SELECT * FROM custom_menu where user_id = ? and delete_flag = ? and remote_id = ?";
		
		Cursor c = db.rawQuery(querySql, new String[]{ String.valueOf(userId), "0", String.valueOf(sceneId)});
		
		CustomMenu menu = new CustomMenu();
		if (c.moveToFirst()) {
			c.move(0);
			
			menu._id = c.getInt(c.getColumnIndex("_id"));
			menu.userId = c.getString(c.getColumnIndex("user_id"));
			menu.menuImage = c.getString(c.getColumnIndex("menu_image"));
			menu.menuName = c.getString(c.getColumnIndex("menu_name"));
			menu.remoteId = c.getString(c.getColumnIndex("remote_id"));
			menu.version = c.getString(c.getColumnIndex("version"));
			menu.syncFlag = c.getString(c.getColumnIndex("sync_flag"));
			menu.deleteFlag = c.getString(c.getColumnIndex("delete_flag"));
		}
		c.close();
		return menu;
	}
	
	/**
	 * Overwrites every custom_menu row whose remote_id equals the scene id, whatever its user or
	 * delete state, and forces sync_flag to "1". The remote delete flag is copied into
	 * delete_flag, so a delete made remotely becomes a local soft delete. The return value counts
	 * updated rows; 0 means no local row has that remote id.
	 */
	public int updateSceneByRemoteId(RemoteSceneEntity s) {
		ContentValues cv = new ContentValues();
		cv.put("user_id", s.getUser_id());
		cv.put("menu_image", s.getScene_img());
		cv.put("menu_name", s.getScene_name());
		cv.put("remote_id", s.getScene_id());
		cv.put("version", s.getVersion());
		cv.put("sync_flag", "1");
		cv.put("delete_flag", s.getClient_delete_flag());
		
		String where = "remote_id = ?";
		return db.update("custom_menu", cv, where, new String[]{ String.valueOf(s.getScene_id()) });
	}
	
	/**
	 * Moves every menu row still owned by user_id "0" to the given user id, the same step
	 * updateDiaryUserId performs for diaries. Returns the number of rows moved.
	 */
	public int updateSceneByUserId(String userId) {
		ContentValues cv = new ContentValues();
		
		cv.put("user_id", userId);
		
		String where = "user_id = ?";
		String[] whereValue = { "0" };

		return db.update("custom_menu", cv, where, whereValue);
	}
	
	/**
	 * Soft delete: the row stays in the table with delete_flag "1" and sync_flag "0".
	 * queryCustomMenu then hides it, while querySceneBySynStatus still returns it.
	 */
	public int deleteSceneById(String id) {
		ContentValues cv = new ContentValues();
		cv.put("delete_flag", "1");
		cv.put("sync_flag", "0");
		String where = "_id = ?";
		String[] whereValue = { id};

		return db.update("custom_menu", cv, where, whereValue);
	}
	
	/**
	 * Filters only on owner and sync_flag "0", so this returns soft-deleted rows as well as new
	 * and edited ones.
	 */
	public List<CustomMenu> querySceneBySynStatus(int userId) {
		String querySql = "SELECT * FROM custom_menu where user_id = ? and sync_flag = ?";
		
		Cursor c = db.rawQuery(querySql, new String[]{ String.valueOf(userId), "0"});
		
		List<CustomMenu> sceneList = new ArrayList<CustomMenu>();
		while (c.moveToNext()) {
			CustomMenu cm = new CustomMenu();
			
			cm._id = c.getInt(c.getColumnIndex("_id"));
			cm.userId = c.getString(c.getColumnIndex("user_id"));
			cm.menuImage = c.getString(c.getColumnIndex("menu_image"));
			cm.menuName = c.getString(c.getColumnIndex("menu_name"));
			cm.remoteId = c.getString(c.getColumnIndex("remote_id"));
			cm.version = c.getString(c.getColumnIndex("version"));
			cm.syncFlag = c.getString(c.getColumnIndex("sync_flag"));
			cm.deleteFlag = c.getString(c.getColumnIndex("delete_flag"));			
			
			sceneList.add(cm);	
		}
		c.close();
		return sceneList;
	}
	
	/**
	 * Marks one row as synced by _id and stores the remote id and version it received. After this,
	 * querySceneBySynStatus no longer returns the row.
	 */
	public int updateSceneBySynStatus(String id, String remoteId, String version) {
		ContentValues cv = new ContentValues();
		cv.put("sync_flag", "1");
		cv.put("remote_id", remoteId);
		cv.put("version", version);
		String where = "_id = ?";
		String[] whereValue = { id };
		return db.update("custom_menu", cv, where, whereValue);
	}
	
	/**
	 * The 13 bound values must stay in the same order as the column list in the INSERT. Any
	 * exception, including a count mismatch, is caught and reported as false.
	 */
	public boolean addPhoto(Photo photo) {
		boolean result = true;

		try {
			Object[] photoObj = { photo.serId, photo.remoteId, photo.userId, photo.syncFlag, photo.version, photo.photoName, 
					photo.photoDetail, photo.photoAddress, photo.createYmd, photo.byteLength, 
					photo.deleteFlag, photo.createTime, photo.updateTime };

			db.execSQL(
					"INSERT INTO photo(ser_id, remote_id, user_id, sync_flag, version, photo_name, "
							+ "photo_detail, photo_address, create_ymd, byte_length, delete_flag, create_time, update_time) VALUES("
							+ "?,?,?,?,?,?,?,?,?,?,?,?,?)", photoObj);
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
	
	/**
	 * Matches on user, remote id and delete_flag "0", and copies only the first row. On a miss the
	 * Photo is returned with its default field values.
	 */
	public Photo queryPhotoByRemoteId(int photoId, int userId) {
		String querySql = "SELECT * FROM photo where user_id = ? and delete_flag = ? and remote_id = ?";
		
		Cursor c = db.rawQuery(querySql, new String[]{ String.valueOf(userId), "0", String.valueOf(photoId) });
		
		Photo photo = new Photo();
		if (c.moveToFirst()) {
			c.move(0);
			
			photo._id = c.getInt(c.getColumnIndex("_id"));
			photo.serId = c.getString(c.getColumnIndex("ser_id"));
			photo.remoteId = c.getString(c.getColumnIndex("remote_id"));
			photo.userId = c.getString(c.getColumnIndex("user_id"));
			photo.syncFlag = c.getString(c.getColumnIndex("sync_flag"));
			photo.version = c.getString(c.getColumnIndex("version"));
			photo.photoName = c.getString(c.getColumnIndex("photo_name"));
			photo.photoDetail = c.getString(c.getColumnIndex("photo_detail"));
			photo.photoAddress = c.getString(c.getColumnIndex("photo_address"));
			photo.createYmd = c.getString(c.getColumnIndex("create_ymd"));
			photo.byteLength = c.getString(c.getColumnIndex("byte_length"));
			photo.deleteFlag = c.getString(c.getColumnIndex("delete_flag"));
			photo.createTime = c.getString(c.getColumnIndex("create_time"));
			
			// When update_time is NULL, create_time stands in for it. A row with update_time NULL
			// and create_time 1500 yields updateTime 1500, so callers always get a non-null
			// updateTime when create_time is set.
			if(c.getString(c.getColumnIndex("update_time")) == null){
				photo.updateTime = c.getString(c.getColumnIndex("create_time"));
			}else{
				photo.updateTime = c.getString(c.getColumnIndex("update_time"));
			}
		}
		c.close();
		return photo;
	}
	
	/**
	 * Replaces the local photo rows with that remote_id using the remote entity's values, and sets
	 * sync_flag "1". Matching is by remote_id alone, across all users. The return value counts
	 * updated rows.
	 */
	public int updatePhotoByRemoteId(RemotePhotoEntity p) {
		ContentValues cv = new ContentValues();
		cv.put("ser_id", p.getSeq_id());
		cv.put("remote_id", p.getPhoto_id());
		cv.put("user_id", p.getUser_id());
		cv.put("sync_flag", "1");
		cv.put("version", p.getVersion());
		cv.put("photo_name", p.getPhoto_name());
		cv.put("photo_detail", p.getPhoto_context());
		// photo_address and create_ymd are overwritten with empty strings on every remote update,
		// because the remote entity supplies no values for them.
		cv.put("photo_address", "");
		cv.put("create_ymd", "");
		cv.put("byte_length", p.getByte_length());
		cv.put("delete_flag", p.getClient_delete_flag());
		cv.put("create_time", p.getClient_create_time());
		cv.put("update_time", p.getClient_update_time());
		
		String where = "remote_id = ?";
		return db.update("photo", cv, where, new String[]{ String.valueOf(p.getPhoto_id()) });
	}
	
	/**
	 * Returns every photo of the user whose sync_flag is "0", soft-deleted ones included, with
	 * updateTime falling back to create_time as in queryPhotoByRemoteId.
	 */
	public List<Photo> queryPhotoBySynStatus(int userId) {
		String querySql = "SELECT * FROM photo where user_id = ? and sync_flag = ?";
		
		Cursor c = db.rawQuery(querySql, new String[]{ String.valueOf(userId), "0"});
		
		List<Photo> photoList = new ArrayList<Photo>();
		while (c.moveToNext()) {
			Photo photo = new Photo();
			
			photo._id = c.getInt(c.getColumnIndex("_id"));
			photo.serId = c.getString(c.getColumnIndex("ser_id"));
			photo.remoteId = c.getString(c.getColumnIndex("remote_id"));
			photo.userId = c.getString(c.getColumnIndex("user_id"));
			photo.syncFlag = c.getString(c.getColumnIndex("sync_flag"));
			photo.version = c.getString(c.getColumnIndex("version"));
			photo.photoName = c.getString(c.getColumnIndex("photo_name"));
			photo.photoDetail = c.getString(c.getColumnIndex("photo_detail"));
			photo.photoAddress = c.getString(c.getColumnIndex("photo_address"));
			photo.createYmd = c.getString(c.getColumnIndex("create_ymd"));
			photo.byteLength = c.getString(c.getColumnIndex("byte_length"));
			photo.deleteFlag = c.getString(c.getColumnIndex("delete_flag"));
			photo.createTime = c.getString(c.getColumnIndex("create_time"));
			
			if(c.getString(c.getColumnIndex("update_time")) == null){
				photo.updateTime = c.getString(c.getColumnIndex("create_time"));
			}else{
				photo.updateTime = c.getString(c.getColumnIndex("update_time"));
			}
			
			photoList.add(photo);
			
		}
		c.close();
		return photoList;
	}
	
	/**
	 * Marks one photo row as synced by _id and records the remote id and version, taking it out of
	 * queryPhotoBySynStatus results.
	 */
	public int updatePhotoBySynStatus(String id, String remoteId, String version) {
		ContentValues cv = new ContentValues();
		cv.put("sync_flag", "1");
		cv.put("remote_id", remoteId);
		cv.put("version", version);
		String where = "_id = ?";
		String[] whereValue = { id };
		return db.update("photo", cv, where, whereValue);
	}

	/**
	 * Binds 32 values by position to the 32 listed columns. Adding a column means changing both
	 * lists in the same place. A count mismatch or any other SQL failure is caught and returned as
	 * false.
	 */
	public boolean addDiary(Diary diary) {
		boolean result = true;

		try {
			Object[] diaryObj = { diary.userId, diary.synStatus, diary.version, diary.remoteId, diary.addressName,
					diary.tagName, diary.diaryFace, diary.sceneName, diary.sceneImg, diary.categoryId, diary.city,
					diary.context, diary.createYmd, diary.createYm, diary.createMd, diary.fontStyle, diary.fontColor,
					diary.fontSize, diary.friend, diary.imagePath, diary.lat, diary.lon, diary.letterPaper,
					diary.sortTime, diary.soundPath, diary.soundCount, diary.sticker, diary.weather,
					diary.byteLength, diary.deleteFlag, diary.createTime, diary.updateTime
					};

			db.execSQL(
					"INSERT INTO diary(user_id, syn_status, version, remote_id, address_name, tag_name, diary_face, scene_name, "
							+ "scene_img, category_id, city, context, create_ymd, create_ym , create_md, font_style, font_color, font_size, "
							+ "friend, image_path, lat, lon, letter_paper, sort_time, sound_path, sound_count, sticker, weather, byte_length ,delete_flag, "
							+ "create_time, update_time) VALUES("
							+ "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", diaryObj);
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * Reads undeleted diary rows of every user and fills only _id, userId and context on each
	 * Diary.
	 */
	public List<Diary> queryDiary() {
		List<Diary> diaryList = new ArrayList<Diary>();
		String deleteFlag = "0";
		Cursor c = db.rawQuery("SELECT * FROM diary where delete_flag = ?", new String[] {deleteFlag});
		while (c.moveToNext()) {
			Diary diary = new Diary();
			diary._id = c.getInt(c.getColumnIndex("_id"));
			diary.userId = c.getString(c.getColumnIndex("user_id"));
			diary.context = c.getString(c.getColumnIndex("context"));
			diaryList.add(diary);
		}
		c.close();
		return diaryList;
	}
	
	/**
	 * LIMIT 19,1 skips 19 rows and returns the next one. So the result is the create_ym of the
	 * 20th undeleted category-10 entry, counted newest sort_time first, among those with create_ym
	 * below the given value. With 25 such rows it returns the 20th one's create_ym; with only 12
	 * rows it returns "".
	 */
	public String queryDiaryEndYM(String ymd, String userId) {
		String querySql = "SELECT create_ym FROM diary where user_id = ? and category_id =10 and delete_flag = ? and create_ym < ? order by sort_time DESC limit 19,1";
		
		Cursor c = db.rawQuery(querySql, new String[] { userId,  "0", ymd });
		
		String endYM = "";
		if (c.moveToFirst()) {
			c.move(0);
			endYM = c.getString(c.getColumnIndex("create_ym"));
		}
		c.close();
		return endYM;
	}
	
	/**
	 * Same 20th-row lookup as queryDiaryEndYM, but it keeps rows whose context contains diaryKw
	 * and whose category is neither 11 nor 12. The keyword is wrapped in % on both sides, so any %
	 * or _ it contains also acts as a LIKE wildcard. SQLite's LIKE ignores case for ASCII letters.
	 */
	public String queryDiaryEndYMForKwSearch(String ymd, String userId, String diaryKw) {
		String querySql = "SELECT create_ym FROM diary where context like ? and user_id = ? and category_id <> 11 and category_id <> 12  and delete_flag = ? and create_ym < ? order by sort_time DESC limit 19,1";
		
		Cursor c = db.rawQuery(querySql, new String[]{ "%"+diaryKw+"%", userId, "0", ymd});
		
		String endYM = "";
		if (c.moveToFirst()) {
			c.move(0);
			endYM = c.getString(c.getColumnIndex("create_ym"));
		}
		c.close();
		return endYM;
	}
	
	/**
	 * Same 20th-row lookup, restricted to rows whose tag_name equals the searched tag exactly and
	 * whose category is neither 11 nor 12.
	 */
	public String queryDiaryEndYMForTagSearch(String ymd, String userId, String tagSearched) {
		String querySql = "SELECT create_ym FROM diary where tag_name = ? and user_id = ? and category_id <> 11  and category_id <> 12 and delete_flag = ? and create_ym < ? order by sort_time DESC limit 19,1";
		
		Cursor c = db.rawQuery(querySql, new String[]{ tagSearched, userId, "0", ymd});
		
		String endYM = "";
		if (c.moveToFirst()) {
			c.move(0);
			endYM = c.getString(c.getColumnIndex("create_ym"));
		}
		c.close();
		return endYM;
	}
	
	/**
	 * Counts the user's undeleted category-10 entries whose create_ym equals the given value
	 * exactly. The count(*) row always exists, so the 0 default only remains if the query yields
	 * no row at all.
	 */
	public int queryDiarySum(String ymd, String userId) {
		String querySql = "SELECT count(*) as diary_sum FROM diary where user_id = ? and category_id = ? and create_ym = ? and delete_flag = ?";
		
		Cursor c = db.rawQuery(querySql, new String[] { userId, "10", ymd, "0" });
		
		int diarySum = 0;
		if (c.moveToFirst()) {
			c.move(0);
			diarySum = c.getInt(c.getColumnIndex("diary_sum"));
		}
		c.close();
		return diarySum;
	}
	
	/**
	 * Counts the month's undeleted entries whose context contains the keyword, excluding
	 * categories 11 (bound as a parameter) and 12. This uses the same filter as
	 * queryDiaryByCreateYMForKwSearch.
	 */
	public int queryDiarySumForKwSearch(String ymd, String userId, String diaryKw) {
		String querySql = "SELECT count(*) as diary_sum FROM diary where context like ? and user_id = ? and category_id <> ?  and category_id <> 12 and create_ym = ? and delete_flag = ?";
		
		Cursor c = db.rawQuery(querySql, new String[] { "%"+diaryKw+"%", userId, "11", ymd, "0" });
		
		int diarySum = 0;
		if (c.moveToFirst()) {
			c.move(0);
			diarySum = c.getInt(c.getColumnIndex("diary_sum"));
		}
		c.close();
		return diarySum;
	}
	
	/**
	 * Counts the month's undeleted entries with exactly this tag, excluding categories 11 and 12,
	 * matching queryDiaryByCreateYMForTagSearch.
	 */
	public int queryDiarySumForTagSearch(String ymd, String userId, String tagSearched) {
		String querySql = "SELECT count(*) as diary_sum FROM diary where tag_name = ? and user_id = ? and category_id <> ?  and category_id <> 12 and create_ym = ? and delete_flag = ?";
		
		Cursor c = db.rawQuery(querySql, new String[] { tagSearched, userId, "11", ymd, "0" });
		
		int diarySum = 0;
		if (c.moveToFirst()) {
			c.move(0);
			diarySum = c.getInt(c.getColumnIndex("diary_sum"));
		}
		c.close();
		return diarySum;
	}
	
	/**
	 * Like queryDiarySum, but keyed on the full create_ymd value instead of create_ym.
	 */
	public int queryDiarySumByYmd(String ymd, String userId) {
		String querySql = "SELECT count(*) as diary_sum FROM diary where user_id = ? and category_id = ? and create_ymd = ? and delete_flag = ?";
		
		Cursor c = db.rawQuery(querySql, new String[] { userId, "10", ymd, "0" });
		
		int diarySum = 0;
		if (c.moveToFirst()) {
			c.move(0);
			diarySum = c.getInt(c.getColumnIndex("diary_sum"));
		}
		c.close();
		return diarySum;
	}
	
	/**
	 * Counts the day's undeleted entries whose category is neither 10 nor 12. Together with
	 * queryDiarySumByYmd, this covers every undeleted entry of that day except category 12.
	 */
	public int queryMomentSumByYmd(String ymd, String userId) {
		String querySql = "SELECT count(*) as diary_sum FROM diary where user_id = ? and category_id <> ?  and category_id <> 12 and create_ymd = ? and delete_flag = ?";
		
		Cursor c = db.rawQuery(querySql, new String[] { userId, "10", ymd, "0" });
		
		int diarySum = 0;
		if (c.moveToFirst()) {
			c.move(0);
			diarySum = c.getInt(c.getColumnIndex("diary_sum"));
		}
		c.close();
		return diarySum;
	}
	
	/**
	 * Selects a half-open range: a row is kept when endYM <= create_ym < startYM, compared as
	 * stored values. So a row equal to startYM is left out, matching the strict bound
	 * queryDiaryEndYM uses. Sync fields (synStatus, version, remoteId, byteLength) and lat/lon are
	 * not copied into the result.
	 */
	public List<Diary> queryDiaryByCreateYM(String startYM, String endYM, String userId) {
		String querySql = "SELECT * FROM diary where user_id = ? and category_id = ? and delete_flag = ? and create_ym < ? and create_ym >= ? order by sort_time DESC";
		
		Cursor c = db.rawQuery(querySql, new String[]{userId, "10", "0", startYM, endYM});
		
		List<Diary> diaryList = new ArrayList<Diary>();
		while (c.moveToNext()) {
			Diary diary = new Diary();
			diary._id = c.getInt(c.getColumnIndex("_id"));
			diary.userId = c.getString(c.getColumnIndex("user_id"));
			diary.addressName = c.getString(c.getColumnIndex("address_name"));
			diary.tagName = c.getString(c.getColumnIndex("tag_name"));
			diary.diaryFace = c.getString(c.getColumnIndex("diary_face"));
			diary.sceneName = c.getString(c.getColumnIndex("scene_name"));
			diary.sceneImg = c.getString(c.getColumnIndex("scene_img"));
			diary.categoryId = c.getString(c.getColumnIndex("category_id"));
			diary.city = c.getString(c.getColumnIndex("city"));
			diary.context = c.getString(c.getColumnIndex("context"));
			diary.createYmd = c.getString(c.getColumnIndex("create_ymd"));
			diary.createYm = c.getString(c.getColumnIndex("create_ym"));
			diary.createMd = c.getString(c.getColumnIndex("create_md"));
			diary.fontStyle = c.getString(c.getColumnIndex("font_style"));
			diary.fontColor = c.getString(c.getColumnIndex("font_color"));
			diary.fontSize = c.getString(c.getColumnIndex("font_size"));
			diary.friend = c.getString(c.getColumnIndex("friend"));
			diary.imagePath = c.getString(c.getColumnIndex("image_path"));
			diary.letterPaper = c.getString(c.getColumnIndex("letter_paper"));
			diary.sortTime = c.getString(c.getColumnIndex("sort_time"));
			diary.soundPath = c.getString(c.getColumnIndex("sound_path"));
			diary.soundCount = c.getString(c.getColumnIndex("sound_count"));
			diary.sticker = c.getString(c.getColumnIndex("sticker"));
			diary.weather = c.getString(c.getColumnIndex("weather"));
			diary.deleteFlag = c.getString(c.getColumnIndex("delete_flag"));
			diary.createTime = c.getString(c.getColumnIndex("create_time"));
			
			// Falls back to create_time when update_time is NULL, as the photo queries do.
			if(c.getString(c.getColumnIndex("update_time")) == null){
				diary.updateTime = c.getString(c.getColumnIndex("create_time"));
			}else{
				diary.updateTime = c.getString(c.getColumnIndex("update_time"));
			}
			
			diaryList.add(diary);
		}
		c.close();
		return diaryList;
	}
	
	/**
	 * Keyword variant of queryDiaryByCreateYM. It uses the same LIKE pattern and category
	 * exclusions as queryDiarySumForKwSearch, so the counts and the fetched rows agree for one
	 * month.
	 */
	public List<Diary> queryDiaryByCreateYMForKwSearch(String startYM, String endYM, String userId, String diaryKw) {
		String querySql = "SELECT * FROM diary where context like ? and user_id = ? and category_id <> ?  and category_id <> 12 and delete_flag = ? and create_ym < ? and create_ym >= ? order by sort_time DESC";
		
		Cursor c = db.rawQuery(querySql, new String[]{ "%"+diaryKw+"%", String.valueOf(userId), "11","0", startYM, endYM});
		
		List<Diary> diaryList = new ArrayList<Diary>();
		while (c.moveToNext()) {
			Diary diary = new Diary();
			diary._id = c.getInt(c.getColumnIndex("_id"));
			diary.userId = c.getString(c.getColumnIndex("user_id"));
			diary.addressName = c.getString(c.getColumnIndex("address_name"));
			diary.tagName = c.getString(c.getColumnIndex("tag_name"));
			diary.diaryFace = c.getString(c.getColumnIndex("diary_face"));
			diary.sceneName = c.getString(c.getColumnIndex("scene_name"));
			diary.sceneImg = c.getString(c.getColumnIndex("scene_img"));
			diary.categoryId = c.getString(c.getColumnIndex("category_id"));
			diary.city = c.getString(c.getColumnIndex("city"));
			diary.context = c.getString(c.getColumnIndex("context"));
			diary.createYmd = c.getString(c.getColumnIndex("create_ymd"));
			diary.createYm = c.getString(c.getColumnIndex("create_ym"));
			diary.createMd = c.getString(c.getColumnIndex("create_md"));
			diary.fontStyle = c.getString(c.getColumnIndex("font_style"));
			diary.fontColor = c.getString(c.getColumnIndex("font_color"));
			diary.fontSize = c.getString(c.getColumnIndex("font_size"));
			diary.friend = c.getString(c.getColumnIndex("friend"));
			diary.imagePath = c.getString(c.getColumnIndex("image_path"));
			diary.letterPaper = c.getString(c.getColumnIndex("letter_paper"));
			diary.sortTime = c.getString(c.getColumnIndex("sort_time"));
			diary.soundPath = c.getString(c.getColumnIndex("sound_path"));
			diary.soundCount = c.getString(c.getColumnIndex("sound_count"));
			diary.sticker = c.getString(c.getColumnIndex("sticker"));
			diary.weather = c.getString(c.getColumnIndex("weather"));
			diary.deleteFlag = c.getString(c.getColumnIndex("delete_flag"));
			diary.createTime = c.getString(c.getColumnIndex("create_time"));
			if(c.getString(c.getColumnIndex("update_time")) == null){
				diary.updateTime = c.getString(c.getColumnIndex("create_time"));
			}else{
				diary.updateTime = c.getString(c.getColumnIndex("update_time"));
			}
			
			diaryList.add(diary);
		}
		c.close();
		return diaryList;
	}
	
	/**
	 * Tag variant of queryDiaryByCreateYM. It uses an exact tag_name match and excludes categories
	 * 11 and 12, as queryDiarySumForTagSearch does.
	 */
	public List<Diary> queryDiaryByCreateYMForTagSearch(String startYM, String endYM, String userId, String tagSearched) {
		String querySql = "SELECT * FROM diary where tag_name = ? and user_id = ? and category_id <> ?  and category_id <> 12 and delete_flag = ? and create_ym < ? and create_ym >= ? order by sort_time DESC";
		
		Cursor c = db.rawQuery(querySql, new String[]{ tagSearched, userId, "11","0", startYM, endYM});
		
		List<Diary> diaryList = new ArrayList<Diary>();
		while (c.moveToNext()) {
			Diary diary = new Diary();
			diary._id = c.getInt(c.getColumnIndex("_id"));
			diary.userId = c.getString(c.getColumnIndex("user_id"));
			diary.addressName = c.getString(c.getColumnIndex("address_name"));
			diary.tagName = c.getString(c.getColumnIndex("tag_name"));
			diary.diaryFace = c.getString(c.getColumnIndex("diary_face"));
			diary.sceneName = c.getString(c.getColumnIndex("scene_name"));
			diary.sceneImg = c.getString(c.getColumnIndex("scene_img"));
			diary.categoryId = c.getString(c.getColumnIndex("category_id"));
			diary.city = c.getString(c.getColumnIndex("city"));
			diary.context = c.getString(c.getColumnIndex("context"));
			diary.createYmd = c.getString(c.getColumnIndex("create_ymd"));
			diary.createYm = c.getString(c.getColumnIndex("create_ym"));
			diary.createMd = c.getString(c.getColumnIndex("create_md"));
			diary.fontStyle = c.getString(c.getColumnIndex("font_style"));
			diary.fontColor = c.getString(c.getColumnIndex("font_color"));
			diary.fontSize = c.getString(c.getColumnIndex("font_size"));
			diary.friend = c.getString(c.getColumnIndex("friend"));
			diary.imagePath = c.getString(c.getColumnIndex("image_path"));
			diary.letterPaper = c.getString(c.getColumnIndex("letter_paper"));
			diary.sortTime = c.getString(c.getColumnIndex("sort_time"));
			diary.soundPath = c.getString(c.getColumnIndex("sound_path"));
			diary.soundCount = c.getString(c.getColumnIndex("sound_count"));
			diary.sticker = c.getString(c.getColumnIndex("sticker"));
			diary.weather = c.getString(c.getColumnIndex("weather"));
			diary.deleteFlag = c.getString(c.getColumnIndex("delete_flag"));
			diary.createTime = c.getString(c.getColumnIndex("create_time"));
			if(c.getString(c.getColumnIndex("update_time")) == null){
				diary.updateTime = c.getString(c.getColumnIndex("create_time"));
			}else{
				diary.updateTime = c.getString(c.getColumnIndex("update_time"));
			}
			
			
			diaryList.add(diary);
		}
		c.close();
		return diaryList;
	}
	
	/**
	 * Returns the user's undeleted category-10 entries for one exact create_ymd, newest sort_time
	 * first. Ties keep the database's order because there is no second sort key.
	 */
	public List<Diary> queryDiaryByCreateYMD(String ymd, String userId) {
		String querySql = "SELECT * FROM diary where user_id = ? and category_id = ? and delete_flag = ? and create_ymd = ?"
				+ " order by sort_time DESC";
		
		Cursor c = db.rawQuery(querySql, new String[]{userId, "10", "0", ymd});
		
		List<Diary> diaryList = new ArrayList<Diary>();
		while (c.moveToNext()) {
			Diary diary = new Diary();
			diary._id = c.getInt(c.getColumnIndex("_id"));
			diary.userId = c.getString(c.getColumnIndex("user_id"));
			diary.addressName = c.getString(c.getColumnIndex("address_name"));
			diary.tagName = c.getString(c.getColumnIndex("tag_name"));
			diary.diaryFace = c.getString(c.getColumnIndex("diary_face"));
			diary.sceneName = c.getString(c.getColumnIndex("scene_name"));
			diary.sceneImg = c.getString(c.getColumnIndex("scene_img"));
			diary.categoryId = c.getString(c.getColumnIndex("category_id"));
			diary.city = c.getString(c.getColumnIndex("city"));
			diary.context = c.getString(c.getColumnIndex("context"));
			diary.createYmd = c.getString(c.getColumnIndex("create_ymd"));
			diary.createYm = c.getString(c.getColumnIndex("create_ym"));
			diary.createMd = c.getString(c.getColumnIndex("create_md"));
			diary.fontStyle = c.getString(c.getColumnIndex("font_style"));
			diary.fontColor = c.getString(c.getColumnIndex("font_color"));
			diary.fontSize = c.getString(c.getColumnIndex("font_size"));
			diary.friend = c.getString(c.getColumnIndex("friend"));
			diary.imagePath = c.getString(c.getColumnIndex("image_path"));
			diary.letterPaper = c.getString(c.getColumnIndex("letter_paper"));
			diary.sortTime = c.getString(c.getColumnIndex("sort_time"));
			diary.soundPath = c.getString(c.getColumnIndex("sound_path"));
			diary.soundCount = c.getString(c.getColumnIndex("sound_count"));
			diary.sticker = c.getString(c.getColumnIndex("sticker"));
			diary.weather = c.getString(c.getColumnIndex("weather"));
			diary.deleteFlag = c.getString(c.getColumnIndex("delete_flag"));
			diary.createTime = c.getString(c.getColumnIndex("create_time"));
			
			if(c.getString(c.getColumnIndex("update_time")) == null){
				diary.updateTime = c.getString(c.getColumnIndex("create_time"));
			}else{
				diary.updateTime = c.getString(c.getColumnIndex("update_time"));
			}
			diaryList.add(diary);
		}
		c.close();
		return diaryList;
	}
	/**
	 * The newest category-10 entry of the day, by sort_time. On a fresh cursor moveToNext reaches
	 * the first row, the same as moveToFirst. With no match, a default Diary comes back.
	 */
	public Diary queryLastDiaryByCreateYMD(String ymd, String userId) {
		String querySql = "SELECT * FROM diary where user_id = ? and category_id = ? and delete_flag = ? and create_ymd = ?"
				+ " order by sort_time DESC limit 1";
		
		Cursor c = db.rawQuery(querySql, new String[]{userId, "10", "0", ymd});
		
		Diary diary = new Diary();
		if (c.moveToNext()) {
			diary._id = c.getInt(c.getColumnIndex("_id"));
			diary.userId = c.getString(c.getColumnIndex("user_id"));
			diary.addressName = c.getString(c.getColumnIndex("address_name"));
			diary.tagName = c.getString(c.getColumnIndex("tag_name"));
			diary.diaryFace = c.getString(c.getColumnIndex("diary_face"));
			diary.sceneName = c.getString(c.getColumnIndex("scene_name"));
			diary.sceneImg = c.getString(c.getColumnIndex("scene_img"));
			diary.categoryId = c.getString(c.getColumnIndex("category_id"));
			diary.city = c.getString(c.getColumnIndex("city"));
			diary.context = c.getString(c.getColumnIndex("context"));
			diary.createYmd = c.getString(c.getColumnIndex("create_ymd"));
			diary.createYm = c.getString(c.getColumnIndex("create_ym"));
			diary.createMd = c.getString(c.getColumnIndex("create_md"));
			diary.fontStyle = c.getString(c.getColumnIndex("font_style"));
			diary.fontColor = c.getString(c.getColumnIndex("font_color"));
			diary.fontSize = c.getString(c.getColumnIndex("font_size"));
			diary.friend = c.getString(c.getColumnIndex("friend"));
			diary.imagePath = c.getString(c.getColumnIndex("image_path"));
			diary.letterPaper = c.getString(c.getColumnIndex("letter_paper"));
			diary.sortTime = c.getString(c.getColumnIndex("sort_time"));
			diary.soundPath = c.getString(c.getColumnIndex("sound_path"));
			diary.soundCount = c.getString(c.getColumnIndex("sound_count"));
			diary.sticker = c.getString(c.getColumnIndex("sticker"));
			diary.weather = c.getString(c.getColumnIndex("weather"));
			diary.deleteFlag = c.getString(c.getColumnIndex("delete_flag"));
			diary.createTime = c.getString(c.getColumnIndex("create_time"));
			
			if(c.getString(c.getColumnIndex("update_time")) == null){
				diary.updateTime = c.getString(c.getColumnIndex("create_time"));
			}else{
				diary.updateTime = c.getString(c.getColumnIndex("update_time"));
			}
		}
		c.close();
		return diary;
	}
	
	/**
	 * A 20th-row lookup by day instead of month, and with no category filter, so every category
	 * including 11 and 12 counts toward the 19 skipped rows. Returns "" when fewer than 20 earlier
	 * undeleted rows exist.
	 */
	public String queryDiaryEndYMD(String ymd, String userId) {
		String querySql = "SELECT create_ymd FROM diary where create_ymd < ? AND user_id = ? and delete_flag = ? order by sort_time DESC limit 19,1";
		
		Cursor c = db.rawQuery(querySql, new String[] { ymd, userId, "0" });
		
		String endYMD = "";
		if (c.moveToFirst()) {
			c.move(0);
			endYMD = c.getString(c.getColumnIndex("create_ymd"));
		}
		c.close();
		return endYMD;
	}
	
	/**
	 * Overload that takes a day range: it keeps rows with endYMD <= create_ymd < startYMD and
	 * excludes only category 12. _id DESC breaks ties between equal sort_time values, so the order
	 * is stable from call to call.
	 */
	public List<Diary> queryDiaryByCreateYMD(String startYMD, String endYMD, String userId) {
		String querySql = "SELECT * FROM diary where user_id = ? and category_id <> ? and delete_flag = ? and create_ymd < ? and create_ymd >= ? order by sort_time DESC, _id DESC";
		
		Cursor c = db.rawQuery(querySql, new String[]{userId, "12", "0", startYMD, endYMD});
		
		List<Diary> momentList = new ArrayList<Diary>();
		while (c.moveToNext()) {
			Diary diary = new Diary();
			diary._id = c.getInt(c.getColumnIndex("_id"));
			diary.userId = c.getString(c.getColumnIndex("user_id"));
			diary.addressName = c.getString(c.getColumnIndex("address_name"));
			diary.tagName = c.getString(c.getColumnIndex("tag_name"));
			diary.diaryFace = c.getString(c.getColumnIndex("diary_face"));
			diary.sceneName = c.getString(c.getColumnIndex("scene_name"));
			diary.sceneImg = c.getString(c.getColumnIndex("scene_img"));
			diary.categoryId = c.getString(c.getColumnIndex("category_id"));
			diary.city = c.getString(c.getColumnIndex("city"));
			diary.context = c.getString(c.getColumnIndex("context"));
			diary.createYmd = c.getString(c.getColumnIndex("create_ymd"));
			diary.createYm = c.getString(c.getColumnIndex("create_ym"));
			diary.createMd = c.getString(c.getColumnIndex("create_md"));
			diary.fontStyle = c.getString(c.getColumnIndex("font_style"));
			diary.fontColor = c.getString(c.getColumnIndex("font_color"));
			diary.fontSize = c.getString(c.getColumnIndex("font_size"));
			diary.friend = c.getString(c.getColumnIndex("friend"));
			diary.imagePath = c.getString(c.getColumnIndex("image_path"));
			diary.letterPaper = c.getString(c.getColumnIndex("letter_paper"));
			diary.sortTime = c.getString(c.getColumnIndex("sort_time"));
			diary.soundPath = c.getString(c.getColumnIndex("sound_path"));
			diary.soundCount = c.getString(c.getColumnIndex("sound_count"));
			diary.sticker = c.getString(c.getColumnIndex("sticker"));
			diary.weather = c.getString(c.getColumnIndex("weather"));
			diary.deleteFlag = c.getString(c.getColumnIndex("delete_flag"));
			diary.createTime = c.getString(c.getColumnIndex("create_time"));
			if(c.getString(c.getColumnIndex("update_time")) == null){
				diary.updateTime = c.getString(c.getColumnIndex("create_time"));
			}else{
				diary.updateTime = c.getString(c.getColumnIndex("update_time"));
			}
			
			momentList.add(diary);
		}
		c.close();
		return momentList;
	}
	
	/**
	 * Returns the row by _id only while it is not soft-deleted. On a miss, or if the row is
	 * deleted, a default Diary is returned.
	 */
	public Diary queryMomentById(int diaryId) {
		String querySql = "SELECT * FROM diary where delete_flag = ? and _id = ?";
		
		Cursor c = db.rawQuery(querySql, new String[] { "0", String.valueOf(diaryId) });
		
		Diary diary = new Diary();
		
		if (c.moveToFirst()) {
			c.move(0);
			
			diary._id = c.getInt(c.getColumnIndex("_id"));
			diary.userId = c.getString(c.getColumnIndex("user_id"));
			diary.addressName = c.getString(c.getColumnIndex("address_name"));
			diary.tagName = c.getString(c.getColumnIndex("tag_name"));
			diary.diaryFace = c.getString(c.getColumnIndex("diary_face"));
			diary.sceneName = c.getString(c.getColumnIndex("scene_name"));
			diary.sceneImg = c.getString(c.getColumnIndex("scene_img"));
			diary.categoryId = c.getString(c.getColumnIndex("category_id"));
			diary.city = c.getString(c.getColumnIndex("city"));
			diary.context = c.getString(c.getColumnIndex("context"));
			diary.createYmd = c.getString(c.getColumnIndex("create_ymd"));
			diary.createYm = c.getString(c.getColumnIndex("create_ym"));
			diary.createMd = c.getString(c.getColumnIndex("create_md"));
			diary.fontStyle = c.getString(c.getColumnIndex("font_style"));
			diary.fontColor = c.getString(c.getColumnIndex("font_color"));
			diary.fontSize = c.getString(c.getColumnIndex("font_size"));
			diary.friend = c.getString(c.getColumnIndex("friend"));
			diary.imagePath = c.getString(c.getColumnIndex("image_path"));
			diary.letterPaper = c.getString(c.getColumnIndex("letter_paper"));
			diary.sortTime = c.getString(c.getColumnIndex("sort_time"));
			diary.soundPath = c.getString(c.getColumnIndex("sound_path"));
			diary.soundCount = c.getString(c.getColumnIndex("sound_count"));
			diary.sticker = c.getString(c.getColumnIndex("sticker"));
			diary.weather = c.getString(c.getColumnIndex("weather"));
			diary.deleteFlag = c.getString(c.getColumnIndex("delete_flag"));
			diary.createTime = c.getString(c.getColumnIndex("create_time"));
			
			if(c.getString(c.getColumnIndex("update_time")) == null){
				diary.updateTime = c.getString(c.getColumnIndex("create_time"));
			}else{
				diary.updateTime = c.getString(c.getColumnIndex("update_time"));
			}
		}
		c.close();
		return diary;
	}
	
	/**
	 * Unlike queryMomentById, this does not filter on delete_flag, so a soft-deleted entry is
	 * still returned by its _id.
	 */
	public Diary queryDiaryById(int diaryId) {
		String querySql = "SELECT * FROM diary where _id = ?";
		
		Cursor c = db.rawQuery(querySql, new String[] { String.valueOf(diaryId) });
		
		Diary diary = new Diary();
		
		if (c.moveToFirst()) {
			c.move(0);
			
			diary._id = c.getInt(c.getColumnIndex("_id"));
			diary.userId = c.getString(c.getColumnIndex("user_id"));
			diary.addressName = c.getString(c.getColumnIndex("address_name"));
			diary.tagName = c.getString(c.getColumnIndex("tag_name"));
			diary.diaryFace = c.getString(c.getColumnIndex("diary_face"));
			diary.sceneName = c.getString(c.getColumnIndex("scene_name"));
			diary.sceneImg = c.getString(c.getColumnIndex("scene_img"));
			diary.categoryId = c.getString(c.getColumnIndex("category_id"));
			diary.city = c.getString(c.getColumnIndex("city"));
			diary.context = c.getString(c.getColumnIndex("context"));
			diary.createYmd = c.getString(c.getColumnIndex("create_ymd"));
			diary.createYm = c.getString(c.getColumnIndex("create_ym"));
			diary.createMd = c.getString(c.getColumnIndex("create_md"));
			diary.fontStyle = c.getString(c.getColumnIndex("font_style"));
			diary.fontColor = c.getString(c.getColumnIndex("font_color"));
			diary.fontSize = c.getString(c.getColumnIndex("font_size"));
			diary.friend = c.getString(c.getColumnIndex("friend"));
			diary.imagePath = c.getString(c.getColumnIndex("image_path"));
			diary.letterPaper = c.getString(c.getColumnIndex("letter_paper"));
			diary.sortTime = c.getString(c.getColumnIndex("sort_time"));
			diary.soundPath = c.getString(c.getColumnIndex("sound_path"));
			diary.soundCount = c.getString(c.getColumnIndex("sound_count"));
			diary.sticker = c.getString(c.getColumnIndex("sticker"));
			diary.weather = c.getString(c.getColumnIndex("weather"));
			diary.deleteFlag = c.getString(c.getColumnIndex("delete_flag"));
			diary.createTime = c.getString(c.getColumnIndex("create_time"));
			
			if(c.getString(c.getColumnIndex("update_time")) == null){
				diary.updateTime = c.getString(c.getColumnIndex("create_time"));
			}else{
				diary.updateTime = c.getString(c.getColumnIndex("update_time"));
			}
		}
		c.close();
		return diary;
	}

	/**
	 * Returns every diary row of the user with syn_status "0", soft-deleted ones included. Unlike
	 * the paging queries, it fills synStatus, version, remoteId, byteLength, lat and lon, the
	 * fields a sync pass needs.
	 */
	public List<Diary> queryDiaryBySynStatus(String userId) {
		String querySql = "SELECT * FROM diary where user_id = ? and syn_status = ?";

		Cursor c = db.rawQuery(querySql, new String[] {userId, "0" });

		List<Diary> diaryList = new ArrayList<Diary>();
		while (c.moveToNext()) {
			Diary diary = new Diary();

			diary._id = c.getInt(c.getColumnIndex("_id"));
			diary.userId = c.getString(c.getColumnIndex("user_id"));
			diary.synStatus = c.getString(c.getColumnIndex("syn_status"));
			diary.version = c.getString(c.getColumnIndex("version"));
			diary.remoteId = c.getString(c.getColumnIndex("remote_id"));
			diary.byteLength = c.getString(c.getColumnIndex("byte_length"));
			diary.addressName = c.getString(c.getColumnIndex("address_name"));
			diary.tagName = c.getString(c.getColumnIndex("tag_name"));
			diary.diaryFace = c.getString(c.getColumnIndex("diary_face"));
			diary.sceneName = c.getString(c.getColumnIndex("scene_name"));
			diary.sceneImg = c.getString(c.getColumnIndex("scene_img"));
			diary.categoryId = c.getString(c.getColumnIndex("category_id"));
			diary.city = c.getString(c.getColumnIndex("city"));
			diary.context = c.getString(c.getColumnIndex("context"));
			diary.createYmd = c.getString(c.getColumnIndex("create_ymd"));
			diary.createYm = c.getString(c.getColumnIndex("create_ym"));
			diary.createMd = c.getString(c.getColumnIndex("create_md"));
			diary.fontStyle = c.getString(c.getColumnIndex("font_style"));
			diary.fontColor = c.getString(c.getColumnIndex("font_color"));
			diary.fontSize = c.getString(c.getColumnIndex("font_size"));
			diary.friend = c.getString(c.getColumnIndex("friend"));
			diary.imagePath = c.getString(c.getColumnIndex("image_path"));
			diary.lat = c.getString(c.getColumnIndex("lat"));
			diary.lon = c.getString(c.getColumnIndex("lon"));
			diary.letterPaper = c.getString(c.getColumnIndex("letter_paper"));
			diary.sortTime = c.getString(c.getColumnIndex("sort_time"));
			diary.soundPath = c.getString(c.getColumnIndex("sound_path"));
			diary.soundCount = c.getString(c.getColumnIndex("sound_count"));
			diary.sticker = c.getString(c.getColumnIndex("sticker"));
			diary.weather = c.getString(c.getColumnIndex("weather"));
			diary.deleteFlag = c.getString(c.getColumnIndex("delete_flag"));
			diary.createTime = c.getString(c.getColumnIndex("create_time"));
			
			if(c.getString(c.getColumnIndex("update_time")) == null){
				diary.updateTime = c.getString(c.getColumnIndex("create_time"));
			}else{
				diary.updateTime = c.getString(c.getColumnIndex("update_time"));
			}
			
			diaryList.add(diary);
			
		}
		c.close();
		return diaryList;
	}
	
	/**
	 * Soft delete by _id: it sets delete_flag "1" and syn_status "0", so the entry drops out of
	 * the display queries but is still returned by queryDiaryBySynStatus.
	 */
	public int deleteDiaryById(int diaryId) {
		ContentValues cv = new ContentValues();
		cv.put("delete_flag", "1");
		cv.put("syn_status", "0");
		String where = "_id = ?";
		String[] whereValue = { String.valueOf(diaryId) };

		return db.update("diary", cv, where, whereValue);
	}
	
	/**
	 * Soft-deletes every diary row whose scene_img equals the given value, the column queryAlbum
	 * exposes as the album id. Photo rows sharing that ser_id are not touched here;
	 * deletePhotoBySerId handles those.
	 */
	public int deleteAlbumById(String serId) {
		ContentValues cv = new ContentValues();
		cv.put("delete_flag", "1");
		cv.put("syn_status", "0");
		String where = "scene_img = ?";
		String[] whereValue = { serId };
		
		return db.update("diary", cv, where, whereValue);
	}
	
	/**
	 * Looks up by owner, remote id and delete_flag "0", and copies the sync columns too. On a miss
	 * a default Diary is returned.
	 */
	public Diary queryDiaryByRemoteId(int diaryId, int userId) {
		String querySql = "SELECT * FROM diary where user_id = ? and delete_flag = ? and remote_id = ?";
		
		Cursor c = db.rawQuery(querySql, new String[]{ String.valueOf(userId), "0", String.valueOf(diaryId)});
		
		Diary d = new Diary();
		
		if (c.moveToFirst()) {
			c.move(0);
			
			d._id = c.getInt(c.getColumnIndex("_id"));
			d.userId = c.getString(c.getColumnIndex("user_id"));
			d.synStatus = c.getString(c.getColumnIndex("syn_status"));
			d.version = c.getString(c.getColumnIndex("version"));
			d.remoteId = c.getString(c.getColumnIndex("remote_id"));
			d.addressName = c.getString(c.getColumnIndex("address_name"));
			d.tagName = c.getString(c.getColumnIndex("tag_name"));
			d.diaryFace = c.getString(c.getColumnIndex("diary_face"));
			d.sceneName = c.getString(c.getColumnIndex("scene_name"));
			d.sceneImg = c.getString(c.getColumnIndex("scene_img"));
			d.categoryId = c.getString(c.getColumnIndex("category_id"));
			d.city = c.getString(c.getColumnIndex("city"));
			d.context = c.getString(c.getColumnIndex("context"));
			d.createYmd = c.getString(c.getColumnIndex("create_ymd"));
			d.createYm = c.getString(c.getColumnIndex("create_ym"));
			d.createMd = c.getString(c.getColumnIndex("create_md"));
			d.fontStyle = c.getString(c.getColumnIndex("font_style"));
			d.fontColor = c.getString(c.getColumnIndex("font_color"));
			d.fontSize = c.getString(c.getColumnIndex("font_size"));
			d.friend = c.getString(c.getColumnIndex("friend"));
			d.imagePath = c.getString(c.getColumnIndex("image_path"));
			d.lat = c.getString(c.getColumnIndex("lat"));
			d.lon = c.getString(c.getColumnIndex("lon"));
			d.letterPaper = c.getString(c.getColumnIndex("letter_paper"));
			d.sortTime = c.getString(c.getColumnIndex("sort_time"));
			d.soundPath = c.getString(c.getColumnIndex("sound_path"));
			d.soundCount = c.getString(c.getColumnIndex("sound_count"));
			d.sticker = c.getString(c.getColumnIndex("sticker"));
			d.weather = c.getString(c.getColumnIndex("weather"));
			d.deleteFlag = c.getString(c.getColumnIndex("delete_flag"));
			d.createTime = c.getString(c.getColumnIndex("create_time"));
			
			if(c.getString(c.getColumnIndex("update_time")) == null){
				d.updateTime = c.getString(c.getColumnIndex("create_time"));
			}else{
				d.updateTime = c.getString(c.getColumnIndex("update_time"));
			}
		}
		c.close();
		return d;
	}

	/**
	 * Overwrites the content, scene, category, place and time columns of one entry and resets
	 * syn_status to "0" so it is picked up for sync again. font_style, font_color, font_size,
	 * letter_paper, sticker, city, lat and lon keep their stored values.
	 */
	public int updateMomentById(int diaryId, Diary diary) {
		ContentValues cv = new ContentValues();
		cv.put("syn_status", "0");
		cv.put("category_id", diary.categoryId);
		cv.put("scene_img", diary.sceneImg);
		cv.put("scene_name", diary.sceneName);
		cv.put("tag_name", diary.tagName);
		cv.put("diary_face", diary.diaryFace);
		cv.put("context", diary.context);
		cv.put("image_path", diary.imagePath);
		cv.put("sort_time", diary.sortTime);
		cv.put("sound_path", diary.soundPath);
		cv.put("sound_count", diary.soundCount);
		cv.put("weather", diary.weather);
		cv.put("friend", diary.friend);
		cv.put("address_name", diary.addressName);
		cv.put("create_ymd", diary.createYmd);
		cv.put("create_ym", diary.createYm);
		cv.put("create_md", diary.createMd);
		cv.put("create_time", diary.createTime);
		cv.put("update_time", diary.updateTime);
		
		
		String where = "_id = ?";
		String[] whereValue = { String.valueOf(diaryId) };
		return db.update("diary", cv, where, whereValue);
	}
	
	/**
	 * Editor-style update of one entry that resets syn_status to "0". Unlike updateMomentById, it
	 * writes the font, letter paper and sticker columns, and it leaves category_id, the scene
	 * columns, friend and address_name unchanged.
	 */
	public int updateDiaryById(int diaryId, Diary diary) {
		ContentValues cv = new ContentValues();
		cv.put("syn_status", "0");
		cv.put("tag_name", diary.tagName);
		cv.put("diary_face", diary.diaryFace);
		cv.put("context", diary.context);
		cv.put("create_ymd", diary.createYmd);
		cv.put("create_ym", diary.createYm);
		cv.put("create_md", diary.createMd);
		cv.put("font_style", diary.fontStyle);
		cv.put("font_color", diary.fontColor);
		cv.put("font_size", diary.fontSize);
		cv.put("image_path", diary.imagePath);
		cv.put("letter_paper", diary.letterPaper);
		cv.put("sort_time", diary.sortTime);
		cv.put("sound_path", diary.soundPath);
		cv.put("sound_count", diary.soundCount);
		cv.put("sticker", diary.sticker);
		cv.put("weather", diary.weather);
		cv.put("create_time", diary.createTime);
		cv.put("update_time", diary.updateTime);
		
		String where = "_id = ?";
		String[] whereValue = { String.valueOf(diaryId) };
		return db.update("diary", cv, where, whereValue);
	}

	/**
	 * Only resets syn_status to "0" for one entry, so queryDiaryBySynStatus picks it up again
	 * without any content change.
	 */
	public int updateSyncByDiaryId(int diaryId) {
		ContentValues cv = new ContentValues();
		cv.put("syn_status", "0");
		
		String where = "_id = ?";
		String[] whereValue = { String.valueOf(diaryId) };
		
		return db.update("diary", cv, where, whereValue);
	}
	
	/**
	 * Moves every diary row still owned by user_id "0" to the given id and returns the number of
	 * rows moved.
	 */
	public int updateDiaryUserId(String userId) {
		ContentValues cv = new ContentValues();
		
		cv.put("user_id", userId);
		
		String where = "user_id = ?";
		String[] whereValue = { "0" };

		return db.update("diary", cv, where, whereValue);
	}
	
	/**
	 * Overwrites all diary rows carrying the remote diary id with the remote entity's values, sets
	 * syn_status "1", and copies the remote delete flag. Matching is by remote_id alone, across
	 * all users. The return value counts updated rows, and 0 means no local copy exists.
	 */
	public int updateDiaryByRemoteId(RemoteDiaryEntity d) {
		ContentValues cv = new ContentValues();
		cv.put("user_id", d.getUser_id());
		cv.put("syn_status", "1");
		cv.put("version", d.getVersion());
		cv.put("remote_id", d.getDiary_id());
		cv.put("address_name", d.getAddress_name());
		cv.put("tag_name", d.getTag_name());
		cv.put("diary_face", d.getDiary_face());
		cv.put("scene_name", d.getScene_name());
		cv.put("scene_img", d.getScene_img());
		cv.put("category_id", d.getCategory_id());
		cv.put("city", d.getCity());
		cv.put("context", d.getContext());
		cv.put("create_ymd", d.getClient_create_ymd());
		cv.put("create_ym", d.getClient_create_ym());
		// create_md is the create_ymd value minus its first four characters, so "12345678" becomes
		// "5678". A null value, or one shorter than four characters, throws out of this method
		// before any update runs.
		cv.put("create_md", d.getClient_create_ymd().substring(4));
		cv.put("font_style", d.getFont_style());
		cv.put("font_color", d.getFont_color());
		cv.put("font_size", d.getFont_size());
		cv.put("friend", d.getFriend());
		cv.put("image_path", d.getImage_path());
		cv.put("lat", d.getLat());
		cv.put("lon", d.getLon());
		cv.put("letter_paper", d.getLatter_paper());
		cv.put("sort_time", d.getClient_sort_time());
		cv.put("sound_path", d.getSound_path());
		cv.put("sound_count", d.getSound_count());
		cv.put("sticker", d.getSticker());
		cv.put("weather", d.getWeather());
		cv.put("byte_length", d.getByte_length());
		cv.put("delete_flag", d.getClient_delete_flag());
		cv.put("create_time", d.getClient_create_time());
		cv.put("update_time", d.getClient_update_time());
		
		
		String where = "remote_id = ?";
		return db.update("diary", cv, where, new String[]{ String.valueOf(d.getDiary_id()) });
	}
	
	/**
	 * Marks one entry as synced by _id and records the remote id and version, which removes it
	 * from queryDiaryBySynStatus results.
	 */
	public int updateDiaryBySynStatus(String id, String remoteId, String version) {
		ContentValues cv = new ContentValues();
		cv.put("syn_status", "1");
		cv.put("remote_id", remoteId);
		cv.put("version", version);
		String where = "_id = ?";
		String[] whereValue = { id };
		return db.update("diary", cv, where, whereValue);
	}

	/**
	 * Matches create_md exactly, so entries from every year that share the given create_md value
	 * are returned, excluding category 12 and deleted rows. The parameter is named ymd, but it is
	 * compared with create_md. Only the selected columns are filled, with updateTime falling back
	 * to create_time.
	 */
	public List<Diary> queryTenYearsDiary(String userId, String ymd) {
		String querySql = "SELECT _id,context,category_id,weather,image_path,sound_path,create_ym,update_time,create_time FROM diary where delete_flag = ? "
				+" and category_id <> 12 AND user_id = ? AND create_md = ?";
		Cursor c = db.rawQuery(querySql, new String[]{"0", userId, ymd});
		
		List<Diary> diaryList = new ArrayList<Diary>();
		while (c.moveToNext()) {
			Diary diary = new Diary();
			diary._id = c.getInt(c.getColumnIndex("_id"));
			diary.categoryId = c.getString(c.getColumnIndex("category_id"));
			diary.context = c.getString(c.getColumnIndex("context"));
			diary.weather = c.getString(c.getColumnIndex("weather"));
			diary.soundPath = c.getString(c.getColumnIndex("sound_path"));
			diary.imagePath = c.getString(c.getColumnIndex("image_path"));
			diary.createYm = c.getString(c.getColumnIndex("create_ym"));
			if(c.getString(c.getColumnIndex("update_time")) == null){
				diary.updateTime = c.getString(c.getColumnIndex("create_time"));
			}else{
				diary.updateTime = c.getString(c.getColumnIndex("update_time"));
			}
			diaryList.add(diary);
		}
		c.close();
		return diaryList;
	}
	
	/**
	 * Returns the distinct day numbers in one create_ym that have at least one undeleted entry
	 * other than category 12. DISTINCT on create_ymd means each day appears at most once, however
	 * many entries it holds.
	 */
	public List<Integer> queryDiaryByYM(String createYM, String userId) {
		String querySql = "SELECT distinct(create_ymd) as ymd FROM diary where user_id = ? and delete_flag = ?  and category_id <> 12 and create_ym = ?";
		Cursor c = db.rawQuery(querySql, new String[]{userId, "0", createYM});
		
		String day;
		List<Integer> dayList = new ArrayList<Integer>();
		while (c.moveToNext()) {
			// The day is the create_ymd value from its seventh character on: "12345607" gives
			// "07", which parses to 7. A non-numeric tail throws NumberFormatException, and a
			// value shorter than six characters throws an index exception.
			day = c.getString(c.getColumnIndex("ymd")).substring(6);
			dayList.add(Integer.parseInt(day));
		}
		c.close();
		return dayList;
	}
	
	/**
	 * Distinct non-empty tag names across all users' undeleted entries. No user filter is applied,
	 * unlike queryTagAndNum.
	 */
	public List<String> queryTag() {
		String querySql = "SELECT distinct tag_name FROM diary where delete_flag = ? AND tag_name != ?";
		Cursor c = db.rawQuery(querySql, new String[]{"0", ""});
		
		List<String> tagList = new ArrayList<String>();
		while (c.moveToNext()) {
			String tagName = c.getString(c.getColumnIndex("tag_name"));
			tagList.add(tagName);
		}
		c.close();
		return tagList;
	}
	
	/**
	 * Groups the user's undeleted, non-empty tags and counts the entries per tag. The count is
	 * read back as a string into TagEntity. A NULL tag_name fails the != comparison and so is left
	 * out.
	 */
	public List<TagEntity> queryTagAndNum(String userId) {
		String querySql = "SELECT tag_name, count(tag_name) as tag_num FROM diary where user_id = ? AND delete_flag = ? AND tag_name != ? group by tag_name";
		Cursor c = db.rawQuery(querySql, new String[]{ userId, "0", ""});
		
		List<TagEntity> tags = new ArrayList<TagEntity>();
		while (c.moveToNext()) {
			TagEntity tag = new TagEntity();
			tag.setTagName( c.getString(c.getColumnIndex("tag_name")) );
			tag.setTagNum( c.getString(c.getColumnIndex("tag_num")) );
			tags.add(tag);
		}
		c.close();
		return tags;
	}

	/**
	 * Inserts into the resource table with the same statement as addResource, not into diary or
	 * photo. It returns false if anything throws.
	 */
	public boolean addAlbum(Resource resource) {
		boolean result = true;
		try {
			Object[] resourceObj = { resource.diaryId, resource.resourcePath, resource.resourceRootPath,
					resource.resourceUpDownFlag, resource.resourceSyncFlag, resource.errorCount, resource.deleteFlag };
			db.execSQL(
					"INSERT INTO resource(diary_id, resource_path, resource_root_path, resource_up_down_flag, "
							+ "resource_sync_flag, error_count, delete_flag) VALUES("
							+ "?,?,?,?,?,?,?)", resourceObj);
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
	
	/**
	 * Albums are diary rows with category_id "11". scene_img serves as the album id, context as
	 * the name, scene_name as the detail and image_path as the cover. Results are ordered newest
	 * _id first, excluding soft-deleted rows.
	 */
	public List<AlbumEntity> queryAlbum(String userId) {
		String querySql = "SELECT _id, context, scene_img, scene_name, image_path FROM diary where category_id = ? AND user_id = ? AND delete_flag = ? ORDER BY _id DESC";
		String categoryId = "11";
		Cursor c = db.rawQuery(querySql, new String[]{ categoryId, userId, "0"});
		
		List<AlbumEntity> albums = new ArrayList<AlbumEntity>();
		while (c.moveToNext()) {
			AlbumEntity album = new AlbumEntity();
			album.set_id(c.getInt(c.getColumnIndex("_id")));
			album.setAlbumId( c.getString(c.getColumnIndex("scene_img")) );
			album.setAlbumName( c.getString(c.getColumnIndex("context")) );
			album.setAlbumDetail( c.getString(c.getColumnIndex("scene_name")) );
			album.setAlbumPhoto( c.getString(c.getColumnIndex("image_path")) );
			albums.add(album);
		}
		c.close();
		return albums;
	}
	
	/**
	 * Renames every album row keyed by this scene_img and resets syn_status to "0" so the change
	 * is synced again.
	 */
	public int updateAlbum(String serId, String name, String detail) {
		ContentValues cv = new ContentValues();
		cv.put("context", name);
		cv.put("scene_name", detail);
		cv.put("syn_status", "0");
		String where = "scene_img = ?";
		String[] whereValue = { serId };
		
		return db.update("diary", cv, where, whereValue);
	}
	
	/**
	 * Replaces the album rows' image_path for this scene_img and marks them unsynced.
	 */
	public int updateAlbumImage(String serId, String imagePath) {
		ContentValues cv = new ContentValues();
		cv.put("image_path", imagePath);
		cv.put("syn_status", "0");
		String where = "scene_img = ?";
		String[] whereValue = { serId };
		
		return db.update("diary", cv, where, whereValue);
	}
	
	/**
	 * Soft-deletes one photo by _id and sets sync_flag "0", so queryPhotoBySynStatus returns it
	 * while queryAlbumDetail and queryAlbumPhoto no longer do.
	 */
	public int deleteAlbumPhoto(int pid) {
		ContentValues cv = new ContentValues();
		cv.put("delete_flag", 1);
		cv.put("sync_flag", "0");
		String where = "_id = ?";
		String[] whereValue = { String.valueOf(pid) };
		
		return db.update("photo", cv, where, whereValue);
	}
	
	/**
	 * Soft-deletes every photo belonging to one album, keyed by ser_id, and marks them unsynced.
	 */
	public int deletePhotoBySerId(String serId) {
		ContentValues cv = new ContentValues();
		cv.put("delete_flag", 1);
		cv.put("sync_flag", "0");
		String where = "ser_id = ?";
		String[] whereValue = { serId };
		
		return db.update("photo", cv, where, whereValue);
	}
	
	/**
	 * Changes one photo's caption and sets sync_flag "0" so the edit is picked up for sync.
	 */
	public int updateAlbumPhotoText(int pid, String detail) {
		ContentValues cv = new ContentValues();
		cv.put("photo_detail", detail);
		cv.put("sync_flag", "0");
		String where = "_id = ?";
		String[] whereValue = { String.valueOf(pid) };
		
		return db.update("photo", cv, where, whereValue);
	}
	
	/**
	 * Pages through non-album diary rows (category not 11) that have an image_path, newest _id
	 * first. startLine is the offset and size is the row count. Each row is then expanded to one
	 * entity per image, so the list can be longer than size.
	 */
	public List<DefaultAlbumEntity> queryDefaultAlbum(String userId, int startLine, int size) {
		String querySql = "SELECT _id, image_path, category_id FROM diary where category_id != ? AND image_path != ? AND user_id = ? AND delete_flag = ? ORDER BY _id DESC limit ?,?";
		String categoryId = "11";
		Cursor c = db.rawQuery(querySql, new String[]{ categoryId, "", userId, "0", String.valueOf(startLine), String.valueOf(size) });
		
		List<DefaultAlbumEntity> albums = new ArrayList<DefaultAlbumEntity>();
		String [] imgNames;
		String imgStr;
		while (c.moveToNext()) {
			imgStr = c.getString(c.getColumnIndex("image_path"));
			if(null != imgStr && imgStr.length() > 0){
				// Splits the comma-separated image list: a row with _id 7 and "a.jpg,b.jpg" yields
				// two entities, both with albumId 7 and the row's category. String.split drops
				// trailing empty pieces, so "a.jpg," gives a single entity.
				imgNames = imgStr.split(",");
				for(int i = 0; i < imgNames.length; i ++){
					DefaultAlbumEntity a = new DefaultAlbumEntity();
					a.setAlbumId(c.getInt(c.getColumnIndex("_id")));
					a.setAlbumName(imgNames[i]);
					a.setCategoryId( c.getString(c.getColumnIndex("category_id")) );
					albums.add(a);
				}
			}
		}
		c.close();
		return albums;
	}
	
	/**
	 * Lists the undeleted photos of one album, matched by ser_id, mapping photo_name to the photo
	 * path and photo_detail to the caption. There is no ORDER BY, so rows come back in the
	 * database's order.
	 */
	public List<AlbumDetailEntity> queryAlbumDetail(String serId) {
		String querySql = "SELECT _id, photo_name, photo_detail FROM photo where ser_id = ? AND delete_flag = ?";
		Cursor c = db.rawQuery(querySql, new String[]{ serId, "0" });
		
		List<AlbumDetailEntity> photos = new ArrayList<AlbumDetailEntity>();
		while (c.moveToNext()) {
			AlbumDetailEntity a = new AlbumDetailEntity();
			a.set_id( c.getInt(c.getColumnIndex("_id")) );
			a.setPhotoPath( c.getString(c.getColumnIndex("photo_name")) );
			a.setPhotoDetail( c.getString(c.getColumnIndex("photo_detail")) );
			photos.add(a);
		}
		c.close();
		return photos;
	}
	
	/**
	 * Runs the same query as queryAlbumDetail but fills PhotoAndTextEntity, with the photo's _id
	 * as photoId.
	 */
	public List<PhotoAndTextEntity> queryAlbumPhoto(String serId) {
		String querySql = "SELECT _id, photo_name, photo_detail FROM photo where ser_id = ? AND delete_flag = ?";
		Cursor c = db.rawQuery(querySql, new String[]{ serId, "0" });
		
		List<PhotoAndTextEntity> photos = new ArrayList<PhotoAndTextEntity>();
		while (c.moveToNext()) {
			PhotoAndTextEntity a = new PhotoAndTextEntity();
			a.setPhotoId( c.getInt(c.getColumnIndex("_id")) );
			a.setPhotoName( c.getString(c.getColumnIndex("photo_name")) );
			a.setPhotoDetail( c.getString(c.getColumnIndex("photo_detail")) );
			photos.add(a);
		}
		c.close();
		return photos;
	}

	/**
	 * Inserts one resource row from the seven listed fields and returns false if execSQL throws.
	 * It does not check whether the same path already exists; countResourceByName can be used for
	 * that check.
	 */
	public boolean addResource(Resource resource) {
		boolean result = true;
		try {
			Object[] resourceObj = { resource.diaryId, resource.resourcePath, resource.resourceRootPath,
					resource.resourceUpDownFlag, resource.resourceSyncFlag, resource.errorCount, resource.deleteFlag };
			db.execSQL(
					"INSERT INTO resource(diary_id, resource_path, resource_root_path, resource_up_down_flag, "
							+ "resource_sync_flag, error_count, delete_flag) VALUES("
							+ "?,?,?,?,?,?,?)", resourceObj);
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * Counts undeleted resource rows with exactly this resource_path. Duplicates are counted
	 * individually, so the result can exceed 1.
	 */
	public int countResourceByName(String name) {
		String querySql = "SELECT count(*) as resource_sum FROM resource where resource_path = ? AND delete_flag = ?";
		Cursor c = db.rawQuery(querySql, new String[] { name, "0" });

		int resourceSum = 0;
		if (c.moveToFirst()) {
			c.move(0);
			resourceSum = c.getInt(c.getColumnIndex("resource_sum"));
		}
		c.close();
		return resourceSum;
	}
	
	/**
	 * Returns the first undeleted resource with this path. When there are duplicates, which one is
	 * returned depends on database order. On a miss, a default Resource is returned.
	 */
	public Resource queryResourceByName(String name) {
		String querySql = "SELECT * FROM resource where resource_path = ? AND delete_flag = ?";
		Cursor c = db.rawQuery(querySql, new String[] { name, "0" });

		Resource resource = new Resource();
		if (c.moveToFirst()) {
			c.move(0);
			resource._id = c.getInt(c.getColumnIndex("_id"));
			resource.diaryId = c.getString(c.getColumnIndex("diary_id"));
			resource.resourcePath = c.getString(c.getColumnIndex("resource_path"));
			resource.resourceRootPath = c.getString(c.getColumnIndex("resource_root_path"));
			resource.resourceUpDownFlag = c.getString(c.getColumnIndex("resource_up_down_flag"));
			resource.resourceSyncFlag = c.getString(c.getColumnIndex("resource_sync_flag"));
			resource.errorCount = c.getString(c.getColumnIndex("error_count"));
			resource.deleteFlag = c.getString(c.getColumnIndex("delete_flag"));
		}
		c.close();
		return resource;
	}
	
	/**
	 * Selects undeleted resources still waiting for sync whose error_count is below the bound 10.
	 * A resource whose error_count is raised to the bound through updateResource drops out of this
	 * list.
	 */
	public List<Resource> queryResourceBySyncFlag() {
		String querySql = "SELECT * FROM resource where resource_sync_flag = ? AND delete_flag = ? AND error_count < ?";
		Cursor c = db.rawQuery(querySql, new String[]{ "0", "0", "10" });

		List<Resource> resourceList = new ArrayList<Resource>();
		while (c.moveToNext()) {
			Resource resource = new Resource();
			resource._id = c.getInt(c.getColumnIndex("_id"));
			resource.diaryId = c.getString(c.getColumnIndex("diary_id"));
			resource.resourcePath = c.getString(c.getColumnIndex("resource_path"));
			resource.resourceRootPath = c.getString(c.getColumnIndex("resource_root_path"));
			resource.resourceUpDownFlag = c.getString(c.getColumnIndex("resource_up_down_flag"));
			resource.resourceSyncFlag = c.getString(c.getColumnIndex("resource_sync_flag"));
			resource.errorCount = c.getString(c.getColumnIndex("error_count"));
			resource.deleteFlag = c.getString(c.getColumnIndex("delete_flag"));
			
			resourceList.add(resource);
		}
		c.close();
		return resourceList;
	}
	
	/**
	 * Writes every mutable column of one resource, found by _id, from the passed object. Fields
	 * left null on it overwrite the stored values with NULL.
	 */
	public int updateResource(Resource r) {
		ContentValues cv = new ContentValues();
		cv.put("resource_path", r.resourcePath);
		cv.put("resource_root_path", r.resourceRootPath);
		cv.put("resource_up_down_flag", r.resourceUpDownFlag);
		cv.put("resource_sync_flag", r.resourceSyncFlag);
		cv.put("error_count", r.errorCount);
		cv.put("delete_flag", r.deleteFlag);
		String where = "_id = ?";
		return db.update("resource", cv, where, new String[]{ String.valueOf(r._id) });
	}
	
	/**
	 * Marks every resource row with this path as synced, including soft-deleted ones and
	 * duplicates, and returns how many rows changed.
	 */
	public int updateResourceSyncFlag(String name) {
		ContentValues cv = new ContentValues();
		cv.put("resource_sync_flag", "1");
		String where = "resource_path = ?";
		return db.update("resource", cv, where, new String[]{ name });
	}
	
	/**
	 * Soft-deletes every resource row with this path by setting delete_flag "1".
	 * countResourceByName and queryResourceByName then ignore those rows.
	 */
	public int deleteResourceByName(String name) {
		ContentValues cv = new ContentValues();
		cv.put("delete_flag", "1");
		String where = "resource_path = ?";
		return db.update("resource", cv, where, new String[]{ name });
	}
	
	/**
	 * Closes the shared handle. It is not reopened, so any later call on this instance fails, and
	 * a new DBManager must be built to access the database again.
	 */
	public void closeDB() {
		db.close();
	}
}
