/*
 * Holds one settings-list row as a mutable bean whose four public fields can be read or written
 * either directly or through the matching accessors, both routes touching the same value with no
 * checks.
 */
package com.melviro.maydiary.view.entity;

/**
 * 设置界面ltem模块 实体类
 */
public class SettingEntity {
	public int iconName;
	public String settingName;
	public String detailName;
	// 用于区分是否是数据项
	public String isData;

	public String getIsData() {
		return isData;
	}

	public void setIsData(String isData) {
		this.isData = isData;
	}

	public int getIconName() {
		return iconName;
	}

	public void setIconName(int iconName) {
		this.iconName = iconName;
	}

	public String getSettingName() {
		return settingName;
	}

	public void setSettingName(String settingName) {
		this.settingName = settingName;
	}

	public String getDetailName() {
		return detailName;
	}

	public void setDetailName(String detailName) {
		this.detailName = detailName;
	}

}
