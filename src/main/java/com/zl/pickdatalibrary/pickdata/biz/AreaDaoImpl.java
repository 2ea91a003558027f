/*
 * Reads provinces, cities and districts from the AreaInfo table, where each row's parentId links
 * it to the area above it. Provinces are the rows under a fixed root parentId, and cities and
 * districts are the rows whose parentId is the given code. Each query selects areaId and name and
 * maps each row to an Area. The database is obtained in the constructor and closed only in
 * finalize.
 */
package com.zl.pickdatalibrary.pickdata.biz;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：与数据库的操作实现，包含查询所有的省份，所有的城市，所有的地区
 */
public class AreaDaoImpl implements AreaDao {
	private SQLiteDatabase db;
	private AreaDBManager areaDBManager;
	
	
	public AreaDaoImpl(Context context){
		areaDBManager=new AreaDBManager(context);
		db=areaDBManager.getDatabase();
		
	}

	@Override
	public List<Area> queryProvince() {
		List<Area> Provincelist=new ArrayList<>();
		// If the database is closed, the empty list is returned without querying.
		if(db.isOpen()){
			String[] columns=new String[]{"areaId","name"};
			String selection="parentId=?";
			String[] selectionArgs=new String[]{"100001"};

			Cursor cursor = db.query("AreaInfo", columns, selection, selectionArgs, null, null, null);
			if(cursor!=null&&cursor.getCount()>0){
				while(cursor.moveToNext()){
					String areaid = cursor.getString(0);
					String name = cursor.getString(1);
					Area areaInfo = new Area();
					areaInfo.setName(name);
					areaInfo.setAreaId(areaid);
					Provincelist.add(areaInfo);
				}

			}
			if(cursor!=null){
				cursor.close();
			}
		}
		return Provincelist;
	}

	@Override
	public List<Area> queryCity(String code) {
		// Stays null when no city row matches, so callers get null rather than an empty list.
		List<Area> cityList=null;

			String[] columns=new String[]{"areaId","name"};
			String selection="parentId=?";
		   String[] selectionArgs=new String[]{code};
			
		   Cursor cursor = db.query("AreaInfo", columns, selection, selectionArgs, null, null, null);
		   if(cursor!=null&&cursor.getCount()>0){
			   cityList =new ArrayList<>();
			   while(cursor.moveToNext()){
				   String areaid = cursor.getString(0);
				   String name = cursor.getString(1);
				   Area areaInfo = new Area();
				   areaInfo.setName(name);
				   areaInfo.setAreaId(areaid);
//				   更改个别城市的区域名称，使地址更加准确
				   //阿坝藏族羌族自治州
				   if(name.equals("阿坝藏族羌族自治州")){
					   name="阿坝州";
				   }
				   if(name.equals("甘孜藏族自治州")){
					   name="甘孜州";
				   }
				   if(name.equals("凉山彝族自治州")){
					   name="凉山州";
				   }
				   // Overwrites the name set earlier, so the three autonomous prefectures are
				   // stored in short form, e.g. 凉山彝族自治州 as 凉山州.
				   areaInfo.setName(name);
				   cityList.add(areaInfo);
			   }
			   
		   }
		   if(cursor!=null){
				cursor.close();
			}
		return cityList;
	}

	@Override
	public List<Area> queryDistrict(String code) {
		List<Area> districtList;


		String[] columns=new String[]{"areaId","name"};
		String selection="parentId=?";
		String[] selectionArgs=new String[]{code};

		Cursor cursor = db.query("AreaInfo", columns, selection, selectionArgs, null, null, null);
		if(cursor!=null&&cursor.getCount()>0){
			districtList=new ArrayList<>();
			while(cursor.moveToNext()){
				String areaid = cursor.getString(0);
				String name = cursor.getString(1);
				Area areaInfo = new Area();
				areaInfo.setName(name);
				areaInfo.setAreaId(areaid);
				districtList.add(areaInfo);
			}
		}else{
			// With no matching rows, one placeholder Area with blank name and id is returned, so
			// each city still has one district entry.
			districtList=new ArrayList<>();
			Area areaInfo = new Area();
			areaInfo.setName("");
			areaInfo.setAreaId("");
			districtList.add(areaInfo);

		}
		if(cursor!=null){
			cursor.close();
		}
		return districtList;
	}

	@Override
	protected void finalize() throws Throwable {
		// Closes the shared database handle when the object is garbage collected.
		if(db!=null){
			db.close();
		}
		super.finalize();
	}
	
	

}
