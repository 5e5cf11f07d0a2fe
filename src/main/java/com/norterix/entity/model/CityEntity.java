package com.norterix.entity.model;

import com.norterix.addressselector.AddressItem;

/**
 * Province, city or district of the area picker. IsMunicipality "1" marks a municipality.
 */
public class CityEntity implements AddressItem {
	private String Id;
	private String Name;
	private String Code;
	private String Grade;
	private String IsMunicipality;

	public String getId() {
		return Id;
	}

	public String getName() {
		return Name;
	}

	public String getCode() {
		return Code;
	}

	public String getGrade() {
		return Grade;
	}

	public String getIsMunicipality() {
		return IsMunicipality;
	}
}
