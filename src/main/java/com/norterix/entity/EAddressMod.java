/*
 * Holds one consignee address: the contact, the address text, the province, city and region as
 * names and ids, the type and default flag, a local selection flag and an action code. It is
 * Serializable, so it can be put in an Intent or Bundle whole.
 */
package com.norterix.entity;

import java.io.Serializable;

/**
 * Consignee address of the user. Action: "1" add, "2" edit, "3" delete, "4" set type. Selected is the local choice.
 */
public class EAddressMod implements Serializable {
	private String ConsigneeId;
	private String Consignee;
	private String ConsigneeMobile;
	private String ConsigneeAddress;
	/**
	 * FullAddress, Province, City and Region have getters but no setters, so only code outside
	 * this class can fill them.
	 */
	private String FullAddress;
	private String Province;
	private String City;
	private String Region;
	/**
	 * Ids of the three region levels, next to their names in Province, City and Region.
	 */
	private String ProvinceId;
	private String CityId;
	private String RegionId;
	private String ConsigneeType;
	/**
	 * Read through IsDefault() and written through setDefault().
	 */
	private boolean IsDefault;
	private boolean Selected;
	/**
	 * Has a setter but no getter here, so it is only read from outside this class.
	 */
	private String Action;

	public boolean IsDefault() {
		return IsDefault;
	}

	public void setDefault(boolean isDefault) {
		this.IsDefault = isDefault;
	}

	public String getConsigneeId() {
		return ConsigneeId;
	}

	public void setConsigneeId(String consigneeId) {
		this.ConsigneeId = consigneeId;
	}

	public String getConsignee() {
		return Consignee;
	}

	public void setConsignee(String consignee) {
		this.Consignee = consignee;
	}

	public String getConsigneeMobile() {
		return ConsigneeMobile;
	}

	public void setConsigneeMobile(String consigneeMobile) {
		this.ConsigneeMobile = consigneeMobile;
	}

	public String getConsigneeAddress() {
		return ConsigneeAddress;
	}

	public void setConsigneeAddress(String consigneeAddress) {
		this.ConsigneeAddress = consigneeAddress;
	}

	public String getFullAddress() {
		return FullAddress;
	}

	public String getProvince() {
		return Province;
	}

	public String getCity() {
		return City;
	}

	public String getRegion() {
		return Region;
	}

	public String getProvinceId() {
		return ProvinceId;
	}

	public void setProvinceId(String provinceId) {
		this.ProvinceId = provinceId;
	}

	public String getCityId() {
		return CityId;
	}

	public void setCityId(String cityId) {
		this.CityId = cityId;
	}

	public String getRegionId() {
		return RegionId;
	}

	public void setRegionId(String regionId) {
		this.RegionId = regionId;
	}

	public String getConsigneeType() {
		return ConsigneeType;
	}

	public void setConsigneeType(String consigneeType) {
		this.ConsigneeType = consigneeType;
	}

	public boolean isSelected() {
		return Selected;
	}

	public void setSelected(boolean selected) {
		this.Selected = selected;
	}

	public void setAction(String action) {
		this.Action = action;
	}
}
