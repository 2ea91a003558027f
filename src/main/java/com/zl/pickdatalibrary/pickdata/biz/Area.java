/*
 * Plain holder for one area row: an id and a display name, each with a getter and setter.
 */
package com.zl.pickdatalibrary.pickdata.biz;

/**
 * 地区：表AreaInfo的一行
 */
public class Area {
	private String areaId;
	private String name;

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
