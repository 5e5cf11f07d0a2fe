/*
 * Keeps one chosen delivery location as province, city and district ids plus a name. Only the name
 * can be read back.
 */
package com.norterix.entity.model;

/**
 * Delivery location the user chose, kept in the location history.
 */
public class LocationEntity {
	private String ProvinceId;
	private String CityId;
	private String DistrictId;
	/**
	 * LocationHistoryEntity.storeHistory compares this name to drop an earlier entry, so two
	 * locations with the same name keep only the newest entry in the history.
	 */
	private String Name;

	public void setProvinceId(String provinceId) {
		this.ProvinceId = provinceId;
	}

	public void setCityId(String cityId) {
		this.CityId = cityId;
	}

	public void setDistrictId(String districtId) {
		this.DistrictId = districtId;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		this.Name = name;
	}
}
