package com.norterix.entity.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Style of the bottom icon bar. Only getFootBackGroundImgs() fills in a missing value; the other
 * getters can return null.
 */
public class BottomIcons {
	private String FootBackGroundColour;//背景颜色
	private FootBackGroundImgs FootBackGroundImgs;//背景
	private ArrayList<Icon> Icons;//Icon列表
	private String SelectedTextColour;//选中文字颜色
	private String DefaultTextColour;//未选中文字颜色
	/**
	 * @return the footBackGroundColour
	 */
	public String getFootBackGroundColour() {
		return FootBackGroundColour;
	}
	/**
	 * @param footBackGroundColour the footBackGroundColour to set
	 */
	public void setFootBackGroundColour(String footBackGroundColour) {
		FootBackGroundColour = footBackGroundColour;
	}
	/**
	 * @return the footBackGroundImgs
	 */
	public FootBackGroundImgs getFootBackGroundImgs() {
		// Created on first read, so this getter never returns null. An unset background comes back
		// as an empty holder whose BackGroundImg is null.
		if (FootBackGroundImgs == null) {
			FootBackGroundImgs = new FootBackGroundImgs();
		}
		return FootBackGroundImgs;
	}
	/**
	 * @param footBackGroundImgs the footBackGroundImgs to set
	 */
	public void setFootBackGroundImgs(FootBackGroundImgs footBackGroundImgs) {
		FootBackGroundImgs = footBackGroundImgs;
	}
	/**
	 * @return the icons
	 */
	public ArrayList<Icon> getIcons() {
		// Not created lazily, so this is null until setIcons is called.
		return Icons;
	}
	/**
	 * @param icons the icons to set
	 */
	public void setIcons(ArrayList<Icon> icons) {
		Icons = icons;
	}
	/**
	 * @return the selectedTextColour
	 */
	public String getSelectedTextColour() {
		return SelectedTextColour;
	}
	/**
	 * @param selectedTextColour the selectedTextColour to set
	 */
	public void setSelectedTextColour(String selectedTextColour) {
		SelectedTextColour = selectedTextColour;
	}
	/**
	 * @return the defaultTextColour
	 */
	public String getDefaultTextColour() {
		return DefaultTextColour;
	}
	/**
	 * @param defaultTextColour the defaultTextColour to set
	 */
	public void setDefaultTextColour(String defaultTextColour) {
		DefaultTextColour = defaultTextColour;
	}

	/**
	 * Non-static inner class: each instance is tied to an enclosing BottomIcons, so it can only be
	 * built from one, as the getter above does.
	 */
	public class FootBackGroundImgs implements Serializable {
		private String BackGroundImg;// 背景图片
		/**
		 * @return the backGroundImg
		 */
		public String getBackGroundImg() {
			return BackGroundImg;
		}
		/**
		 * @param backGroundImg the backGroundImg to set
		 */
		public void setBackGroundImg(String backGroundImg) {
			BackGroundImg = backGroundImg;
		}
		
	}
}
