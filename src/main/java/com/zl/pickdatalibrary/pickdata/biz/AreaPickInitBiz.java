/*
 * Builds the three-level data for a linked province, city and district picker from AreaDaoImpl.
 * Provinces are loaded in the constructor. getCitys and getDistricts query the database on each
 * call, and the outer index of each list they build matches the province index. In getDistricts,
 * the inner index matches the city order returned by queryCity.
 */
package com.zl.pickdatalibrary.pickdata.biz;

import android.content.Context;

import java.util.ArrayList;

/**
 * 描述： 数据的初始化，使用ArrayList容器包含省市区对象，
 * 所有由于需要联动，于是建立了一个由第一个容器包含多个第二容器的容器，
 * 第一容器保存的是省份，
 * 第二容器保存的是省份对应的城市，
 * 第三容器保存的是这些城市下的区域
 */
public class AreaPickInitBiz {
	private ArrayList<Area> mAllProvinces = new ArrayList<Area>();
	private ArrayList<ArrayList<Area>> mAllCitys = new ArrayList<ArrayList<Area>>();
	
	private ArrayList<ArrayList<ArrayList<Area>>> mAllDistricts = new ArrayList<ArrayList<ArrayList<Area>>>();

	private static Context context;
	/**
	 * Static, so each new instance replaces the DAO that every instance shares.
	 */
	private static AreaDaoImpl mAreaDaoImpl;


	public AreaPickInitBiz(Context context) {
		super();
		AreaPickInitBiz.context=context;
		mAreaDaoImpl = new AreaDaoImpl(context);
		mAllProvinces = (ArrayList<Area>) mAreaDaoImpl.queryProvince();

	}


	public ArrayList<Area> getProvinces(){
		return mAllProvinces;
	}


	public ArrayList<ArrayList<Area>> getCitys(){
			// Appends without clearing mAllCitys, so a second call adds a second set of entries; a
			// province without cities contributes a null entry.
			for (Area areaInfo : mAllProvinces) {
				ArrayList<Area> citys= (ArrayList<Area>) mAreaDaoImpl.queryCity(areaInfo.getAreaId());
				mAllCitys.add(citys);
			}
		return mAllCitys;
	}
	

	public ArrayList<ArrayList<ArrayList<Area>>> getDistricts(){
			for (Area areaInfo : mAllProvinces) {
				//查询该省下的所有的市，每个省取其下的城市名并添加到该省的集合中
				ArrayList<Area> citys = (ArrayList<Area>) mAreaDaoImpl.queryCity(areaInfo.getAreaId());
				ArrayList<ArrayList<Area>> distirctcontainer = new ArrayList<ArrayList<Area>>();
				//没有城市的省（queryCity返回null）留一个空的区域集合
				for (Area areaInfo2 : citys != null ? citys : new ArrayList<Area>()) {
					
						//查询该省下的城市下的所有的地区，每个城市取其下的区域名称并添加到该城市的集合中
					ArrayList<Area> districts = (ArrayList<Area>) mAreaDaoImpl.queryDistrict(areaInfo2.getAreaId());
						distirctcontainer.add(districts);
				}

				//添加该省下的所有的城市
				mAllDistricts.add(distirctcontainer);
			}
		
		
		return mAllDistricts;
	}
}
