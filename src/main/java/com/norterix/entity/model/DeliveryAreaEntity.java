/*
 * Holds one delivery area as a city name, code and id plus a district id and name. All are strings
 * with getters only, so their values come from outside the class.
 */
package com.norterix.entity.model;

/**
 * Delivery area a commodity can be sent to.
 */
public class DeliveryAreaEntity {
	private String CityName;
	private String CityCode;
	private String CityId;
	private String DistrictId;
	private String DistrictName;

	public String getCityName() {
		return CityName;
	}

	public String getCityCode() {
		return CityCode;
	}

	public String getCityId() {
		return CityId;
	}

	public String getDistrictId() {
		return DistrictId;
	}

	public String getDistrictName() {
		return DistrictName;
	}
}
