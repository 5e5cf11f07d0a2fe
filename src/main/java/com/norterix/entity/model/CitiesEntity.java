package com.norterix.entity.model;

import java.util.List;

/**
 * Areas one level below the requested one.
 */
public class CitiesEntity {
	private List<CityEntity> Citys;

	public List<CityEntity> getCitys() {
		return Citys;
	}
}
