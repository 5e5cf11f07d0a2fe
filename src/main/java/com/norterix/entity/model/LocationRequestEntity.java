package com.norterix.entity.model;

/**
 * Request body of the area list: the parent area (none for the provinces).
 */
public class LocationRequestEntity {
	private String PId;
	private String Grade;
	private String Name;

	public void setPId(String pId) {
		this.PId = pId;
	}

	public void setGrade(String grade) {
		this.Grade = grade;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		this.Name = name;
	}
}
