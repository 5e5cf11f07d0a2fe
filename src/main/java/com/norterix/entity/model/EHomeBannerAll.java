/*
 * Gathers the home page: a list of ordinary blocks, five single blocks (head, foot, floating,
 * popup and bottom-picture banners), the header background image and a message flag. Every field
 * is read-only. The special banners reuse EHomeBanner, so each one carries the same lists and
 * settings as an ordinary block.
 */
package com.norterix.entity.model;

import java.util.List;

/**
 * Home page: its blocks and the banners around them.
 */
public class EHomeBannerAll {
	private List<EHomeBanner> Banners;
	private EHomeBanner HeadBanners;
	private EHomeBanner FootBanners;
	private EHomeBanner FloatingBanners;
	private EHomeBanner PopupBanners;
	private EHomeBanner BottomPicBanners;
	private HeadBackGroundImgsEntity HeadBackGroundImgs;
	private String IsShowMessage;

	public List<EHomeBanner> getBanners() {
		return Banners;
	}

	public EHomeBanner getHeadBanners() {
		return HeadBanners;
	}

	public EHomeBanner getFootBanners() {
		return FootBanners;
	}

	public EHomeBanner getFloatingBanners() {
		return FloatingBanners;
	}

	public EHomeBanner getPopupBanners() {
		return PopupBanners;
	}

	public EHomeBanner getBottomPicBanners() {
		return BottomPicBanners;
	}

	public HeadBackGroundImgsEntity getHeadBackGroundImgs() {
		return HeadBackGroundImgs;
	}

	public String getIsShowMessage() {
		return IsShowMessage;
	}

	/**
	 * Static nested holder of one background image URL.
	 */
	public static class HeadBackGroundImgsEntity {
		private String HeadBackImgUrl;

		public String getHeadBackImgUrl() {
			return HeadBackImgUrl;
		}
	}
}
