/*
 * Holds one served site. Its code, id, name and display flag can only be written, while the
 * district id and name can be both read and written.
 */
package com.norterix.entity.model;

/**
 * Site (city) the shop serves.
 */
public class ESites {
	private String Code;
	private String Id;
	private String IsShowDis;
	private String Name;
	/**
	 * Among the six fields, only the district pair can be read back from this class.
	 */
	private String DistrictId;
	private String DistrictName;

	public void setCode(String code) {
		this.Code = code;
	}

	public void setId(String id) {
		this.Id = id;
	}

	public void setIsShowDis(String isShowDis) {
		this.IsShowDis = isShowDis;
	}

	public void setName(String name) {
		this.Name = name;
	}

	public String getDistrictId() {
		return DistrictId;
	}

	public void setDistrictId(String districtId) {
		this.DistrictId = districtId;
	}

	public String getDistrictName() {
		return DistrictName;
	}

	public void setDistrictName(String districtName) {
		this.DistrictName = districtName;
	}
}
