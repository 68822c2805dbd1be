/*
 * Province-then-city picker built on a TextView. The constructor makes sure a local SQLite
 * database is in place, and each click reloads the province names and opens a full-screen popup
 * list of them. Picking a province stores its name in firstCity, refills citset for that province
 * and opens a second popup over the first. Picking a city splits its entry on dots, builds a
 * display text and a code, and hands both to the registered Cga_CallBackListen, then closes both
 * popups. proset, citset and firstCity are shared between the click handlers, so each list is
 * refilled before its popup's adapter is built.
 */
package com.gk.lbc.address.view;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.gk.lbc.address.R;
import com.gk.lbc.address.utils.Cga_CallBackListen;
import com.gk.lbc.address.utils.Cga_DataBaseUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * TextView that lets the user pick a province and then a city from popup lists.
 */
public class Cga_TextView extends TextView{
	/** Local weather database file. */
	private File databaseFile = null;
	/** Popup listing the cities. */
	private PopupWindow cityWindow;
	/** Popup listing the provinces. */
	private PopupWindow proWindow;
	/**
	 * Province names in the order the query returns them; a row's list position indexes straight
	 * into this list.
	 */
	private List<String> proset = new ArrayList<String>();
	/**
	 * City entries of the last picked province, cleared and refilled on each province tap.
	 */
	private List<String> citset = new ArrayList<String>();
	/**
	 * Receives the picked text and code; while it is null, a city tap reports nothing and both
	 * popups stay open.
	 */
	private Cga_CallBackListen callBackListen;
	private Context context;
	/**
	 * Name of the picked province, cleared on each click of the view and set just before the city
	 * popup opens.
	 */
	private String firstCity=null;
	public Cga_TextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
	    // The database is copied before databaseFile is built and before any click can open it.
	    checkData();
	    databaseFile = new File(Cga_DataBaseUtil.DATABASE_PATH + "cga_db_weather.db");

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
        		try {
        			firstCity=null;
        			// The province list is reloaded before the popup is built so the adapter sees
        			// the current rows; any database or layout failure lands in the catch, which
        			// only prints the trace, so no popup opens.
        			getProSet();
        			setPopuWindowPro(v);	        		
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
            }
        });
	}
	
	public Cga_TextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public Cga_TextView(Context context) {
		this(context, null);
	}
	
	/**
	 * Copies the database if external storage is mounted, otherwise shows a message.
	 */
	private void checkData(){
		// Only a mounted external storage state counts; any other state skips the copy and shows a
		// short toast, yet the constructor still builds databaseFile afterwards.
		boolean sdCarExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if(sdCarExist){
		    copyDataBaseToPhone();
		}else{
			Toast.makeText(context, "\u672a\u68c0\u6d4b\u5230SDCard", Toast.LENGTH_SHORT).show(); 
		}

	}
    /**
     * Copies the bundled database unless it already exists.
     */
    private void copyDataBaseToPhone(){
        Cga_DataBaseUtil dbUtil = new Cga_DataBaseUtil(context);

        boolean dbExist = dbUtil.checkDataBase();
        // An existing database file is kept as it is and not copied over.
        if(dbExist){
            Log.i("tag", "The database is exist.");
        }else{
            try {
                dbUtil.copyDataBase();
            } catch (IOException e) {
                // Error is not an Exception, so the constructor has no catch for it and creating
                // the view fails.
                throw new Error("Error copying database");
            }
        }
    }
	/**
	 * Sets the listener that receives the selected address.
	 * @param callBackListen
	 */
	public void setOnClickListenerForButtom(Cga_CallBackListen callBackListen){
		try {
			// Only stores the reference; a later call replaces the earlier listener.
			this.callBackListen=callBackListen;	
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Shows the province list popup.
	 * @param view
	 * @throws Exception
	 */
	private void setPopuWindowPro(final View view) throws Exception{
		View v = LayoutInflater.from(context).inflate(R.layout.cga_city_listview,null);	
		proWindow=new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ListView listView = (ListView)v.findViewById(R.id.cga_listview);
		ImageView back=(ImageView) v.findViewById(R.id.cga_title_bt_left);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				proWindow.dismiss();
			}
		});
		ArrayAdapter<String> pro_adapter = new ArrayAdapter<String>(context, 
				R.layout.cga_city_list_item, proset); 
		listView.setAdapter(pro_adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                try {
                	// firstCity must be set before the city popup opens, because the city handler
                	// compares each entry against it.
                	firstCity=proset.get(position);
                    // The list position is passed as province_id: tapping the third row queries
                    // province_id=2.
                    getCitSet(position);
                	setCityPopuWindow(view);   
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
		// Focus is set before showing, since PopupWindow applies it when shown; this lets the list
		// take touches and the back key dismiss the popup.
		proWindow.setFocusable(true);  
		proWindow.showAtLocation(view, Gravity.NO_GRAVITY, -1,-1); 
	}
	/**
	 * Shows the city list popup for the selected province.
	 * @param view
	 * @throws Exception
	 */
	private void setCityPopuWindow(final View view) throws Exception{
		View v = LayoutInflater.from(context).inflate(R.layout.cga_city_listview,null);	
		cityWindow=new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ListView listView = (ListView)v.findViewById(R.id.cga_listview);
        ImageView back=(ImageView) v.findViewById(R.id.cga_title_bt_left);
        back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cityWindow.dismiss();
			}
		});
		ArrayAdapter<String> city_adapter = new ArrayAdapter<String>(context, 
				R.layout.cga_city_list_item, citset);
        
		listView.setAdapter(city_adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            	try {
            		// Guards against a position past the end of citset.
            		if(citset.size()>position){
            			String cityStr=citset.get(position).trim();
            			// Split the selected entry on '.'
            			StringTokenizer st=new StringTokenizer(cityStr,".");
            			// StringTokenizer drops empty tokens, so "X..101" still gives two parts,
            			// while an entry made only of dots gives zero parts and falls to the
            			// default toast.
            			String[] strs=new String[st.countTokens()];
            			int i=0;
            			while(st.hasMoreElements()){  
            				strs[i++] = st.nextElement()+"";  
            			}
            			String fillstr=null;
            			if(strs!=null){
            				switch(strs.length){
            				// With province "P": entry "P" gives text "P", and entry "X" gives "P
            				// X"; either way the single token is passed as the code.
            				case 1:
            					if(firstCity.trim().equals(strs[0].trim())){
            						fillstr=firstCity;
            					}else{
            						fillstr=firstCity+" "+cityStr;
            					}
            					if(callBackListen!=null){
            						callBackListen.request(fillstr,strs[0]);
            						// Dismisses the city popup and then the province popup,
            						// returning to the plain view.
            						closePopu();
            					}
            					break;
            				// With province "P": entry "P.101" gives text "P.101" and code "101",
            				// and entry "X.101" gives "P X.101" and code "101".
            				case 2:
            					try {
            						if(firstCity.trim().equals(strs[0].trim())){
                						fillstr=cityStr;
                					}else{
                						fillstr=firstCity+" "+cityStr;
                					}
								} catch (Exception e) {
									e.printStackTrace();
								}
            					if(callBackListen!=null){
            						callBackListen.request(fillstr,strs[1]);
            						closePopu();
            					}
            					break;
            				// Three or more parts, or none, report nothing to the listener and
            				// leave both popups open.
            				default:
            		        	Toast.makeText(context, "\u6570\u636e\u9009\u53d6\u5931\u8d25", Toast.LENGTH_SHORT).show();
            		        	break;
            				}
            			}else{
            	        	Toast.makeText(context, "\u6570\u636e\u9009\u53d6\u5931\u8d25", Toast.LENGTH_SHORT).show();
            			}
            		}else{
            			Toast.makeText(context, "\u6570\u636e\u9009\u53d6\u5931\u8d25", Toast.LENGTH_SHORT).show();
            		}
				} catch (Exception e) {
					e.printStackTrace();
		        	Toast.makeText(context, "\u6570\u636e\u9009\u53d6\u51fa\u73b0\u5f02\u5e38", Toast.LENGTH_SHORT).show();
				}
            }
        });
		cityWindow.setFocusable(true);  
		cityWindow.showAtLocation(view, Gravity.NO_GRAVITY, -1,-2); 
	}
	/**
	 * Loads all province names.
	 * @throws Exception
	 */
	private void getProSet() throws Exception{
		// Clearing first keeps rows from piling up when the view is clicked again.
		proset.clear();
		SQLiteDatabase db =SQLiteDatabase.openOrCreateDatabase(databaseFile,null);
		// Reads every row of provinces with no ordering; getColumnIndexOrThrow throws if there is
		// no name column, and that is caught by the click handler.
		Cursor cursor = db.query("provinces", null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			String pro = cursor.getString(cursor.getColumnIndexOrThrow("name"));
			proset.add(pro);
		}
		cursor.close();
		db.close();
	}	
	/**
	 * Loads the city names of the given province.
	 * @param pro_id
	 * @throws Exception
	 */
	private void getCitSet(int pro_id) throws Exception{
		citset.clear();
		SQLiteDatabase db =SQLiteDatabase.openOrCreateDatabase(databaseFile,null);
		// The int is concatenated into the selection, so the query matches rows whose province_id
		// equals that position.
		Cursor cursor = db.query("citys", null, "province_id="+pro_id, null, null, null, null);
		while (cursor.moveToNext()) {
			String pro = cursor.getString(cursor.getColumnIndexOrThrow("name"));
			citset.add(pro);
		}
		cursor.close();
		db.close();
	}
	/**
	 * Close popu.
	 */
	private void closePopu() throws Exception{
		// Each window is checked for null and for showing, so a window never opened or already
		// dismissed is left alone.
		if(cityWindow != null && cityWindow.isShowing()){
			cityWindow.dismiss();
		}
		if(proWindow != null && proWindow.isShowing()){
			proWindow.dismiss();
		}	
	}
}
