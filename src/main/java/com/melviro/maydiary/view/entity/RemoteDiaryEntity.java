/*
 * Holds one diary record as plain fields with getters and setters and no logic, so every value
 * comes back exactly as it was set. Identifiers, byte_length and coordinates are primitives;
 * counts, flags, times and style values are strings the caller must interpret. DownloadDataEntity
 * keeps a list of these, and RemotePhotoEntity carries a long diary_id of the same type as this
 * class's diary_id.
 */
package com.melviro.maydiary.view.entity;

/**
 * 服务器同步日记解析entity类
 */
public class RemoteDiaryEntity {
	/**
	 * Field names use snake_case. A default Gson, such as the one in JsonUtil, maps JSON keys to
	 * field names exactly, so renaming a field changes which key it reads.
	 */
	private long diary_id;
	/**
	 * user_id is an int while diary_id is a long. Primitives read as 0 when never set, so a zero
	 * here cannot be told apart from an absent value.
	 */
	private int user_id;
	/**
	 * syn_status and version are free strings; nothing in this class restricts their values or
	 * compares them.
	 */
	private String syn_status;
	private String version;
	/**
	 * byte_length is a long, so sizes beyond the int range fit; it is stored independently and is
	 * not computed from context or the path fields.
	 */
	private long byte_length;
	/**
	 * delete_flag and client_delete_flag are separate fields; setting one never changes the other.
	 */
	private String delete_flag;
	/**
	 * create_time and update_time have client_ twins. The two sets are stored and returned
	 * independently, with no parsing or ordering check.
	 */
	private String create_time;
	private String client_create_time;
	private String update_time;
	private String client_update_time;
	private String client_delete_flag;
	/**
	 * client_create_ym and client_create_ymd are set separately, and neither is derived from the
	 * other or from client_create_time, so a caller changing one must update the others itself.
	 */
	private String client_create_ym;
	private String client_create_ymd;
	private String category_id;
	/**
	 * This count, like diary_count, sound_count and friend_count below, is a string, so callers
	 * must parse it and handle null or non-numeric text.
	 */
	private String moment_count;
	/**
	 * tag_id and tag_name are stored apart; no member checks that they belong together.
	 */
	private String tag_id;
	private String tag_name;
	private String scene_name;
	private String sticker;
	private String scene_img;
	private String latter_paper;
	private String context;
	private String address_name;
	/**
	 * lat and lon are doubles defaulting to 0.0, so an unset position reads as 0.0, 0.0. This
	 * class names them lat and lon, whereas RemotePhotoEntity uses address_lat and address_lon.
	 */
	private double lat;
	private double lon;
	private String city;
	private String weather;
	/**
	 * sound_path and image_path are single strings that this class neither splits nor checks.
	 */
	private String sound_path;
	private String image_path;
	private String client_diary_auto_flag;
	/**
	 * client_sort_time is kept as a string. Comparing two such values as strings orders them by
	 * characters, not by time, unless they share one fixed-width format.
	 */
	private String client_sort_time;
	private String diary_face;
	private String friend;
	private String diary_count;
	private String sound_count;
	private String friend_count;
	private String font_color;
	private String font_style;
	private String font_size;
	/**
	 * beikao01 through beikao20 are twenty String fields with identical plain accessors and no
	 * meaning assigned anywhere in this class.
	 */
	private String beikao01;
	private String beikao02;
	private String beikao03;
	private String beikao04;
	private String beikao05;
	private String beikao06;
	private String beikao07;
	private String beikao08;
	private String beikao09;
	private String beikao10;
	private String beikao11;
	private String beikao12;
	private String beikao13;
	private String beikao14;
	private String beikao15;
	private String beikao16;
	private String beikao17;
	private String beikao18;
	private String beikao19;
	private String beikao20;

	public long getDiary_id() {
		return diary_id;
	}

	/**
	 * Accepts any long, including zero or negative values; no range check is made.
	 */
	public void setDiary_id(long diary_id) {
		this.diary_id = diary_id;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getSyn_status() {
		return syn_status;
	}

	/**
	 * Stores the reference as given; null is accepted and later returned by getSyn_status.
	 */
	public void setSyn_status(String syn_status) {
		this.syn_status = syn_status;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getMoment_count() {
		return moment_count;
	}

	public void setMoment_count(String moment_count) {
		this.moment_count = moment_count;
	}

	public String getClient_delete_flag() {
		return client_delete_flag;
	}

	public void setClient_delete_flag(String client_delete_flag) {
		this.client_delete_flag = client_delete_flag;
	}

	public String getClient_create_time() {
		return client_create_time;
	}

	public void setClient_create_time(String client_create_time) {
		this.client_create_time = client_create_time;
	}

	public String getClient_update_time() {
		return client_update_time;
	}

	public void setClient_update_time(String client_update_time) {
		this.client_update_time = client_update_time;
	}

	public String getAddress_name() {
		return address_name;
	}

	public void setAddress_name(String address_name) {
		this.address_name = address_name;
	}

	public String getTag_id() {
		return tag_id;
	}

	public void setTag_id(String tag_id) {
		this.tag_id = tag_id;
	}

	public String getTag_name() {
		return tag_name;
	}

	public void setTag_name(String tag_name) {
		this.tag_name = tag_name;
	}

	public String getDiary_face() {
		return diary_face;
	}

	public void setDiary_face(String diary_face) {
		this.diary_face = diary_face;
	}

	public String getDiary_count() {
		return diary_count;
	}

	public void setDiary_count(String diary_count) {
		this.diary_count = diary_count;
	}

	public String getScene_name() {
		return scene_name;
	}

	public void setScene_name(String scene_name) {
		this.scene_name = scene_name;
	}

	public String getScene_img() {
		return scene_img;
	}

	public void setScene_img(String scene_img) {
		this.scene_img = scene_img;
	}

	public long getByte_length() {
		return byte_length;
	}

	public void setByte_length(long byte_length) {
		this.byte_length = byte_length;
	}

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getClient_create_ym() {
		return client_create_ym;
	}

	public void setClient_create_ym(String client_create_ym) {
		this.client_create_ym = client_create_ym;
	}

	public String getClient_create_ymd() {
		return client_create_ymd;
	}

	public void setClient_create_ymd(String client_create_ymd) {
		this.client_create_ymd = client_create_ymd;
	}

	public String getClient_diary_auto_flag() {
		return client_diary_auto_flag;
	}

	public void setClient_diary_auto_flag(String client_diary_auto_flag) {
		this.client_diary_auto_flag = client_diary_auto_flag;
	}

	public String getFont_color() {
		return font_color;
	}

	public void setFont_color(String font_color) {
		this.font_color = font_color;
	}

	public String getFont_style() {
		return font_style;
	}

	public void setFont_style(String font_style) {
		this.font_style = font_style;
	}

	public String getFont_size() {
		return font_size;
	}

	public void setFont_size(String font_size) {
		this.font_size = font_size;
	}

	public String getFriend() {
		return friend;
	}

	public void setFriend(String friend) {
		this.friend = friend;
	}

	public String getFriend_count() {
		return friend_count;
	}

	public void setFriend_count(String friend_count) {
		this.friend_count = friend_count;
	}

	public String getImage_path() {
		return image_path;
	}

	public void setImage_path(String image_path) {
		this.image_path = image_path;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	/**
	 * setLat and setLon are independent, so setting one leaves the other at its previous value or
	 * 0.0.
	 */
	public void setLat(double lat) {
		this.lat = lat;
	}

	public String getLatter_paper() {
		return latter_paper;
	}

	public void setLatter_paper(String latter_paper) {
		this.latter_paper = latter_paper;
	}

	public String getClient_sort_time() {
		return client_sort_time;
	}

	public void setClient_sort_time(String client_sort_time) {
		this.client_sort_time = client_sort_time;
	}

	public String getSound_count() {
		return sound_count;
	}

	public void setSound_count(String sound_count) {
		this.sound_count = sound_count;
	}

	public String getSound_path() {
		return sound_path;
	}

	public void setSound_path(String sound_path) {
		this.sound_path = sound_path;
	}

	public String getSticker() {
		return sticker;
	}

	public void setSticker(String sticker) {
		this.sticker = sticker;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getDelete_flag() {
		return delete_flag;
	}

	public void setDelete_flag(String delete_flag) {
		this.delete_flag = delete_flag;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getCreate_time() {
		return create_time;
	}

	/**
	 * Stores the string unchanged, unlike DWReviewEntity.setCreate_time, which turns its input
	 * into a relative label.
	 */
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	/**
	 * Each beikao getter and setter reads or writes only its own field and has no side effects.
	 */
	public String getBeikao01() {
		return beikao01;
	}

	public void setBeikao01(String beikao01) {
		this.beikao01 = beikao01;
	}

	public String getBeikao02() {
		return beikao02;
	}

	public void setBeikao02(String beikao02) {
		this.beikao02 = beikao02;
	}

	public String getBeikao03() {
		return beikao03;
	}

	public void setBeikao03(String beikao03) {
		this.beikao03 = beikao03;
	}

	public String getBeikao04() {
		return beikao04;
	}

	public void setBeikao04(String beikao04) {
		this.beikao04 = beikao04;
	}

	public String getBeikao05() {
		return beikao05;
	}

	public void setBeikao05(String beikao05) {
		this.beikao05 = beikao05;
	}

	public String getBeikao06() {
		return beikao06;
	}

	public void setBeikao06(String beikao06) {
		this.beikao06 = beikao06;
	}

	public String getBeikao07() {
		return beikao07;
	}

	public void setBeikao07(String beikao07) {
		this.beikao07 = beikao07;
	}

	public String getBeikao08() {
		return beikao08;
	}

	public void setBeikao08(String beikao08) {
		this.beikao08 = beikao08;
	}

	public String getBeikao09() {
		return beikao09;
	}

	public void setBeikao09(String beikao09) {
		this.beikao09 = beikao09;
	}

	public String getBeikao10() {
		return beikao10;
	}

	public void setBeikao10(String beikao10) {
		this.beikao10 = beikao10;
	}

	public String getBeikao11() {
		return beikao11;
	}

	public void setBeikao11(String beikao11) {
		this.beikao11 = beikao11;
	}

	public String getBeikao12() {
		return beikao12;
	}

	public void setBeikao12(String beikao12) {
		this.beikao12 = beikao12;
	}

	public String getBeikao13() {
		return beikao13;
	}

	public void setBeikao13(String beikao13) {
		this.beikao13 = beikao13;
	}

	public String getBeikao14() {
		return beikao14;
	}

	public void setBeikao14(String beikao14) {
		this.beikao14 = beikao14;
	}

	public String getBeikao15() {
		return beikao15;
	}

	public void setBeikao15(String beikao15) {
		this.beikao15 = beikao15;
	}

	public String getBeikao16() {
		return beikao16;
	}

	public void setBeikao16(String beikao16) {
		this.beikao16 = beikao16;
	}

	public String getBeikao17() {
		return beikao17;
	}

	public void setBeikao17(String beikao17) {
		this.beikao17 = beikao17;
	}

	public String getBeikao18() {
		return beikao18;
	}

	public void setBeikao18(String beikao18) {
		this.beikao18 = beikao18;
	}

	public String getBeikao19() {
		return beikao19;
	}

	public void setBeikao19(String beikao19) {
		this.beikao19 = beikao19;
	}

	public String getBeikao20() {
		return beikao20;
	}

	/**
	 * Like the other setters, it keeps the reference it receives, including null.
	 */
	public void setBeikao20(String beikao20) {
		this.beikao20 = beikao20;
	}

}
