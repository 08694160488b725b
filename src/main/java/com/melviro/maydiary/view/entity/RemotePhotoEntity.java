/*
 * Holds one photo record as plain fields with getters and setters and no logic. Its long diary_id
 * has the same type as RemoteDiaryEntity's diary_id, and DownloadDataEntity keeps these in a list
 * beside the diary list. Ids, coordinates and byte_length are primitives that read as 0 or 0.0
 * when never set; the rest are strings stored and returned as given.
 */
package com.melviro.maydiary.view.entity;

/**
 * 服务器同步图片解析entity类
 */
public class RemotePhotoEntity {
	/**
	 * photo_id is a long and user_id an int, matching the types RemoteDiaryEntity uses for its own
	 * ids. Under a default Gson, these snake_case names are the exact JSON keys read.
	 */
	private long photo_id;
	private int user_id;
	/**
	 * diary_id is typed like the diary entity's id, but nothing in this class checks that the
	 * value matches any diary record.
	 */
	private long diary_id;
	/**
	 * syn_status, delete_flag and version are plain strings with no allowed set of values enforced
	 * here.
	 */
	private String syn_status;
	private String delete_flag;
	private String version;
	/**
	 * create_time, update_time and their client_ twins are kept independently; no setter parses
	 * them or keeps one pair in step with the other.
	 */
	private String create_time;
	private String client_create_time;
	private String update_time;
	private String client_update_time;
	private String client_delete_flag;
	/**
	 * seq_id is a String, unlike the numeric photo_id and diary_id, so ordering by it compares
	 * characters, not numbers, unless all values share one width.
	 */
	private String seq_id;
	private String photo_name;
	/**
	 * photo_ymd is set on its own and is not derived from any time field.
	 */
	private String photo_ymd;
	private String address_name;
	/**
	 * The coordinates are named address_lat and address_lon here, while RemoteDiaryEntity names
	 * them lat and lon, so code copying between the two must map the names.
	 */
	private double address_lat;
	private double address_lon;
	/**
	 * byte_length is a long; nothing ties it to photo_name or any other field.
	 */
	private long byte_length;
	private String photo_context;
	/**
	 * beikao01 through beikao20 are twenty String fields with plain accessors and no meaning
	 * assigned in this class.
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

	public long getPhoto_id() {
		return photo_id;
	}

	/**
	 * Accepts any long without a range check; zero is also what an unset photo_id reads as.
	 */
	public void setPhoto_id(long photo_id) {
		this.photo_id = photo_id;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public long getDiary_id() {
		return diary_id;
	}

	public void setDiary_id(long diary_id) {
		this.diary_id = diary_id;
	}

	public String getSeq_id() {
		return seq_id;
	}

	public void setSeq_id(String seq_id) {
		this.seq_id = seq_id;
	}

	public String getPhoto_name() {
		return photo_name;
	}

	public void setPhoto_name(String photo_name) {
		this.photo_name = photo_name;
	}

	public String getPhoto_context() {
		return photo_context;
	}

	public void setPhoto_context(String photo_context) {
		this.photo_context = photo_context;
	}

	public String getPhoto_ymd() {
		return photo_ymd;
	}

	public void setPhoto_ymd(String photo_ymd) {
		this.photo_ymd = photo_ymd;
	}

	public String getAddress_name() {
		return address_name;
	}

	public void setAddress_name(String address_name) {
		this.address_name = address_name;
	}

	public double getAddress_lat() {
		return address_lat;
	}

	/**
	 * setAddress_lat and setAddress_lon are independent, so setting only one leaves the other at
	 * 0.0 or its earlier value.
	 */
	public void setAddress_lat(double address_lat) {
		this.address_lat = address_lat;
	}

	public double getAddress_lon() {
		return address_lon;
	}

	public void setAddress_lon(double address_lon) {
		this.address_lon = address_lon;
	}

	public long getByte_length() {
		return byte_length;
	}

	public void setByte_length(long byte_length) {
		this.byte_length = byte_length;
	}

	public String getSyn_status() {
		return syn_status;
	}

	public void setSyn_status(String syn_status) {
		this.syn_status = syn_status;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getClient_delete_flag() {
		return client_delete_flag;
	}

	/**
	 * client_delete_flag is separate from delete_flag; changing one leaves the other untouched.
	 */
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
	 * Stores the input unchanged, unlike DWReviewEntity.setCreate_time, which replaces its input
	 * with a relative label.
	 */
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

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
	 * Like every setter in this class, it keeps the reference it receives, including null, and has
	 * no side effects.
	 */
	public void setBeikao20(String beikao20) {
		this.beikao20 = beikao20;
	}

}
