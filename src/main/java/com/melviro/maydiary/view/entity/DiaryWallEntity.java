/*
 * Serializable, getter-only record whose fields are all Strings, counts included, under snake_case
 * names. Nothing in the class assigns them. With no serialVersionUID declared, the stream id is
 * computed from the class shape, so changing fields changes it.
 */
package com.melviro.maydiary.view.entity;

import java.io.Serializable;

public class DiaryWallEntity implements Serializable {
	private String dw_diary_id;
	private String user_id;
	private String context;
	/**
	 * diary_face, weather and sticker are Strings here, not ints as in DiariesEntity.
	 */
	private String diary_face;
	private String weather;
	private String sticker;
	private String latter_paper;
	private String font_color;
	private String font_style;
	private String font_size;
	private String image_path;
	private String create_time;
	/**
	 * love_count and comment_count are text, so callers must parse them before doing arithmetic.
	 */
	private String love_count;
	private String comment_count;

	public String getDw_diary_id() {
		return dw_diary_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getContext() {
		return context;
	}

	public String getDiary_face() {
		return diary_face;
	}

	public String getWeather() {
		return weather;
	}

	public String getSticker() {
		return sticker;
	}

	public String getLatter_paper() {
		return latter_paper;
	}

	public String getFont_color() {
		return font_color;
	}

	public String getFont_style() {
		return font_style;
	}

	public String getFont_size() {
		return font_size;
	}

	public String getImage_path() {
		return image_path;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getLove_count() {
		return love_count;
	}

	public String getComment_count() {
		return comment_count;
	}

}
