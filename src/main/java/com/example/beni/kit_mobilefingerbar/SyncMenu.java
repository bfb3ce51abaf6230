/*
 * Copies the menu and category tables from SQL Server into a local SQLite file, Rest.db, in a KIT
 * folder on external storage. create() drops and rebuilds the two local tables, and menusync() and
 * syncCategory() then append every remote row. They only insert, and the tables have no key, so
 * running them without create() first duplicates rows. Each method opens the shared db field
 * itself, and errors are swallowed or only printed.
 */
package com.example.beni.kit_mobilefingerbar;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

public class SyncMenu {
	
	Connect con = new Connect();
	 public  String db_connect_string="jdbc:jtds:sqlserver://192.168.1.54:1433/vita2014"; 
	 public  String db_password="YOUR_DB_PASSWORD"; 
	 public  String db_userid="sa";
	 
	/**
	 * Reopened by each method and closed at the end of its successful path.
	 */
	SQLiteDatabase db;
	
	String filen="Rest.db";
    String path = Environment.getExternalStorageDirectory().toString() + "/KIT";
    String dbpath = path +"/";
	 
	
	/**
	 * mkdir creates only the last folder level, so the storage root must already exist. Any
	 * exception is ignored, which can leave the tables unbuilt with no sign to the caller.
	 */
	public void create()
	{
		
		File f=new File(dbpath);
		if(!f.exists())
		{
			f.mkdir();
		}
		try {
			db=SQLiteDatabase.openDatabase(dbpath+filen, null, SQLiteDatabase.CREATE_IF_NECESSARY);
			// Dropping before the "if not exists" creates means every call starts from empty
			// tables.
			String sql="drop table if exists tbMenu;";
			db.execSQL(sql);
			sql="drop table if exists tbcCategories;";
			db.execSQL(sql);
			sql="CREATE TABLE if not exists tbMenu "+
	       	 " ( "+
	       	 "    MenuID     INTEGER             NOT NULL, "+
	       	 "    MenuItem   TEXT( 50 ), "+
	       	 "    MenuCode   TEXT( 16 ), "+
	       	 "    MenuPrice  FLOAT        CONSTRAINT 'DF_tbMenu_MenuPrice' DEFAULT ( 0 ), "+
	       	 "    Tastieri   TEXT( 50 ), "+
	       	 "    Konto      TEXT( 10 ), "+
	       	 "    ExtraArt   BIT          CONSTRAINT 'DF_tbMenu_ExtraArt' DEFAULT ( 0 ), "+
	       	 "    ExtraCode  TEXT( 16 ), "+
	       	 "    Nr         INTEGER, "+
	       	 "    TopArt     BIT          DEFAULT ( 0 ), "+
	       	 "    ThisID     TEXT( 100 ), "+
	       	 "    MinusArt   BIT          DEFAULT ( 0 ), "+
	       	 "    Price2     FLOAT        DEFAULT ( 0 ), "+
	       	 "    Price2Koha DATETIME, "+
	       	 "    color      INTEGER, "+
	       	 "    menucat    INTEGER "+
	       	 ");"+
	       	" "+
	       	" ";
			db.execSQL(sql);
			

	       	sql="CREATE TABLE if not exists tbcCategories "+
	       	"( "+
	       	"    CatID    INTEGER                            NOT NULL, "+
	       	"    Category TEXT( 100 ), "+
	       	"    Kuzhine  BOOLEAN      DEFAULT ( 0 ), "+
	       	"    color    INTEGER, "+
	       	"    prncat   INTEGER, "+
	       	"    rowno    INTEGER, "+
	       	"    colno    INTEGER, "+
	       	"    ThisID   TEXT( 100 ) "+
	       	");";
	       	
			db.execSQL(sql);
			db.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Remote columns are read by position 1 to 15, with menucat read by name, so the remote column
	 * order must match the local insert list. getFloat returns 0 for a SQL NULL price, which is
	 * stored as the text "0.0".
	 */
	public void menusync()
	{
		try {
			db=SQLiteDatabase.openDatabase(dbpath+filen, null, SQLiteDatabase.CREATE_IF_NECESSARY);
			Connection conn;
				try
				{
					Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
					conn = DriverManager.getConnection(con.db_connect_string, con.db_userid, con.db_password);
					Log.w("Conn: ", "connected");
					Statement stmt = conn.createStatement();
					ResultSet rs;
					rs = stmt.executeQuery("select * from tbMenu");
					while ( rs.next() )
					{
						String MenuID=rs.getString(1);
						
						String MenuItem=rs.getString(2);
						
						String MenuCode=rs.getString(3);
						
						Float MenuPrice=rs.getFloat(4);
						
						String Tastieri=rs.getString(5);
						
						String Konto=rs.getString(6);
						
						String ExtraArt=rs.getString(7);
						
						String ExtraCode=rs.getString(8);
						
						String Nr=rs.getString(9);
						
						String TopArt=rs.getString(10);
						
						String ThisID=rs.getString(11);
						
						String MinusArt=rs.getString(12);
						
						String Price2=rs.getString(13);
						
						String Price2Koha=rs.getString(14);
						
						String Color=rs.getString(15);
						
						String MenuCat=rs.getString("menucat");
						
						// The values go in as bind arguments, so text containing quotes is stored
						// as it is.
						String sql="insert into tbMenu(MenuID,MenuItem,MenuCode,MenuPrice,Tastieri,Konto,ExtraArt,ExtraCode,Nr,TopArt,ThisID,MinusArt,Price2,Price2Koha,color,MenuCat)" +
				       			"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
						
						System.out.println("Insert -->"+sql);
						db.execSQL(sql, new Object[]{MenuID, MenuItem, MenuCode, String.valueOf(MenuPrice),
								Tastieri, Konto, ExtraArt, ExtraCode,
								Nr, TopArt, ThisID, MinusArt,
								Price2, Price2Koha, Color, MenuCat});
					}
					db.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return;
				}
				conn.close();
			
		} catch (Exception e) {
			
		}
	}
	

	
	/**
	 * Follows the same flow as menusync for tbcCategories, reading columns 1 to 8 by position.
	 * color, prncat, rowno and colno come through getInt, so a NULL arrives as 0 and is stored as
	 * "0".
	 */
	public void syncCategory(){
		try {
			db=SQLiteDatabase.openDatabase(dbpath+filen, null, SQLiteDatabase.CREATE_IF_NECESSARY);
			Connection conn;
			try
			{
				Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
				conn = DriverManager.getConnection(con.db_connect_string, con.db_userid, con.db_password);
				Log.w("Conn: ", "connected123");
				Statement stmt = conn.createStatement();
				ResultSet rs;
				rs = stmt.executeQuery("select * from tbcCategories");
				while ( rs.next() ) {
					String CatID=rs.getString(1);
					
					String Category=rs.getString(2);
					
					String Kuzhine=rs.getString(3);
					
					int color=rs.getInt(4);
					
					int prncat=rs.getInt(5);
					
					int rowno=rs.getInt(6);
					
					int colno=rs.getInt(7);
					
					String ThisID=rs.getString(8);
					
					String sql="insert into tbcCategories(CatID,Category,Kuzhine,color,prncat,rowno,colno,ThisID)"+
							"values(?,?,?,?,?,?,?,?)";
					
					db.execSQL(sql, new Object[]{CatID, Category, Kuzhine, String.valueOf(color),
							String.valueOf(prncat), String.valueOf(rowno), String.valueOf(colno), ThisID});
				}
				db.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return;
			}
			conn.close();
			
			
			
		} catch (Exception e) {
		}
		
	}
}
