/*
 * Opens the local "armSave" SQLite database. On first creation it makes table arm with integer id
 * and type and text name and info; ArmListView reads the type column.
 */
package com.belvolio.mousou2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "armSave";			//データベース名
	private static final int DB_VER = 1;				//バージョン

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VER);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String createTbl = "";			//データベースのテーブル管理
		//arm作成
		createTbl += "create table arm (";
		createTbl += "id integer";				//id
		createTbl += ",type integer";				//武器種類
		createTbl += ",name text";				//武器名称
		createTbl += ",info text";				//武器情報
		createTbl += ")";
		db.execSQL(createTbl);
	}

	/**
	 * DB_VER is 1. onUpgrade runs only when that number is raised, and its body changes nothing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
