package com.zl.pickdatalibrary.pickdata.biz;

import java.util.List;

/**
 * 描述： 与数据库的操作接口，包含查询所有的省份，所有的城市，所有的地区
 */
public interface AreaDao {

	/**
	 * 查询所有的省份
	 * @return {@link List}
	 */
	public List<Area> queryProvince();

	/**
	 *根据省份code获取所有的该省下的城市
	 * @param code
	 * @return {@link List}
	 */
	public List<Area> queryCity(String code);

	/**
	 * 根据城市code获取所有的该城市下的地区
	 * @param code
	 * @return {@link List}
	 */
	public List<Area> queryDistrict(String code);
	

}
