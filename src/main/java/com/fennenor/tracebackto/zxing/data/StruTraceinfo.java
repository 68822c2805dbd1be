/*
 * Holds one product trace: product details, production date, location, a quarantine record and
 * lists of comments, production records, track records and image paths. An instance is built
 * either empty by the no-argument constructor or from a JSONObject through ReadUtil and the static
 * readers. The readers return null instead of an empty list, so after JSON parsing any list field
 * may be null, while the no-argument constructor makes every list empty. Edit helpers find records
 * by comparing get_id values and change or remove them in place. copyStruTraceinfo and the two
 * list copiers build a separate copy for a new quarantine id, and several getters normalize their
 * field on read.
 */
package com.fennenor.tracebackto.zxing.data;

import com.fennenor.tracebackto.zxing.com.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StruTraceinfo implements Serializable {

	public String _id = "";
	public String update_time="";
	public String created_time="";
	public String productName="";
	public String productImg="";
	public String quarantine_id="";
	public StruQuarantineInf quarantine_inf=null;
	/**
	 * After JSON parsing this holds an id string; when the source value embeds a user object, the
	 * constructor stores that object's id instead.
	 */
	public String userID="";
	public String __v="";
	/**
	 * The counters are kept as the text read from JSON, and no numeric parsing happens in this
	 * class.
	 */
	public String search_counts="";
	public String likes="";
	/**
	 * The lists are null when built from JSON with a missing or empty array, but empty when built
	 * by the no-argument constructor. Helpers below that loop without a null check depend on which
	 * constructor was used.
	 */
	public ArrayList<StruComment> comments=null;
	public ArrayList<StruProductionRecord> productionRecords=null;
	public ArrayList<StruRecord> trackRecords=null;
	public ArrayList<String> productImgs=null;
	public String productType="";
	/**
	 * This is the source for getYear, getMouth and getDay; an empty value means today.
	 * getProduceDate stores today's date here the first time it finds the field empty.
	 */
	public String produceDate="";
	public String productPeriod="";
	public String productWeight="";
	public String productSpec="";
	/**
	 * Coordinates are stored as text. The setters replace blank and placeholder values with "0",
	 * but the JSON constructor assigns these fields directly, so for parsed values only the
	 * getters normalize them.
	 */
	public String latitude="";// 纬度
	public String longitude="";// 经度
	public String address="";// 地址
	/**
	 * Falls back to 2017 only when DateUtil throws or produceDate is null, because length() then
	 * throws inside the try; an empty date uses the current date instead. It reads the field
	 * directly, so a date containing "T" reaches DateUtil.getYear unconverted, unlike the result
	 * of getProduceDate.
	 */
	public int getYear(){
		int result=2017;
		try{
			if(produceDate.length()<=0){
				result=DateUtil.getYear(DateUtil.getNowDate());
			}else{
				result=DateUtil.getYear(produceDate);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Uses the same fallback scheme as getYear, with 1 as the default month.
	 */
	public int getMouth(){
		int result=1;
		try{
			if(produceDate.length()<=0){
				result=DateUtil.getMouth(DateUtil.getNowDate());
			}else{
				result=DateUtil.getMouth(produceDate);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Uses the same fallback scheme as getYear, with 1 as the default day.
	 */
	public int getDay(){
		int result=1;
		try{
			if(produceDate.length()<=0){
				result=DateUtil.getDay(DateUtil.getNowDate());
			}else{
				result=DateUtil.getDay(produceDate);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Gives every list an empty ArrayList so the record edit helpers can loop at once;
	 * copyStruTraceinfo starts from this state.
	 */
	public StruTraceinfo(){
		try{
			_id="";
			update_time="";
			created_time="";
			productName="";
			productImg="";
			quarantine_id="";
			quarantine_inf=null;
			userID="";
			__v="";
			search_counts="";
			likes="";
			comments=new ArrayList<>();
			productionRecords=new ArrayList<>();
			trackRecords=new ArrayList<>();
			productImgs=new ArrayList<>();
			productType="";
			produceDate="";
			productPeriod="";
			productWeight="";
			productSpec="";
			latitude = "";// 纬度
			longitude = "";// 经度
			address = "";// 地址
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Fields are filled in order inside one try. A missing quarantine_inf or productImgs leaves
	 * that field null; when a step throws, every field after it keeps its initializer: "" for
	 * strings, null for lists and quarantine_inf.
	 */
	public StruTraceinfo(JSONObject object){
		try{
			update_time=ReadUtil.getString(object, "update_time");
			_id=ReadUtil.getString(object, "_id");
			update_time=ReadUtil.getString(object, "update_time");
			created_time=ReadUtil.getString(object, "created_time");
			productName=ReadUtil.getString(object, "productName");
			productImg=ReadUtil.getString(object, "productImg");
			quarantine_id=ReadUtil.getString(object, "quarantine_id");
			// getJSONObject throws when the key is absent, so it is only called when the key exists.
			quarantine_inf=object.has("quarantine_inf")?new StruQuarantineInf(object.getJSONObject("quarantine_inf")):null;
			__v=ReadUtil.getString(object, "__v");
			search_counts=ReadUtil.getString(object, "search_counts");
			likes=ReadUtil.getString(object, "likes");
			// Each array reader catches its own JSONException, so a missing array yields null here
			// without stopping the fields that follow.
			comments=readCommentsJsonArray(object, "comments");
			productionRecords=readProductionRecodesJsonArray(object, "productionRecords");
			trackRecords=readRecodesJsonArray(object, "trackRecords");
			// getJSONArray is not inside an inner catch here, so a present value that is not an
			// array throws and ends the constructor at this step.
			productImgs=object.has("productImgs")?readStrings(object.getJSONArray("productImgs")):null;
			productType=ReadUtil.getString(object, "productType");
			produceDate=ReadUtil.getString(object, "produceDate");
			productPeriod=ReadUtil.getString(object, "productPeriod");
			productWeight=ReadUtil.getString(object, "productWeight");
			productSpec=ReadUtil.getString(object, "productSpec");
			latitude=ReadUtil.getString(object, "latitude");
			longitude=ReadUtil.getString(object, "longitude");
			address=ReadUtil.getString(object, "address");
			// userID may be a plain id or an embedded user object
			String _userID=ReadUtil.getString(object, "userID");
			// This is a substring test on the text. For example "u1" is stored as it is, while
			// text such as {"_id":"u1"} is parsed by StruUser and stored as "u1".
			if(_userID.indexOf("_id")>=0){
				StruUser _struUser=new StruUser();
				_struUser.setJsonStr(_userID);
				userID=_struUser.get_id();
			}else{
				userID=_userID;
			}

			// Called only for its side effect: it turns an address that is null or the text "null"
			// into "" in the field. The return value is not used.
			getAddress();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public String getUpdate_time() {
		return update_time;
	}
	public String getUpdate_time_tz() {
		return DateUtil.getTimeTZ(update_time);
	}
	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
	public String getCreated_time() {
		return created_time;
	}
	public String getCreated_time_tz() {
		return DateUtil.getTimeTZ(created_time);
	}
	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getProductImg() {
		return productImg;
	}
	/**
	 * Returns ReadUtil.CheckImg's form of the image; productImg itself is not changed.
	 */
	public String getProductImgNew() {
		return ReadUtil.CheckImg(productImg);
	}
	public void setProductImg(String productImg) {
		this.productImg = productImg;
	}
	public String getQuarantine_id() {
		return quarantine_id;
	}
	public void setQuarantine_id(String quarantine_id) {
		this.quarantine_id = quarantine_id;
	}
	public StruQuarantineInf getQuarantine_inf() {
		return quarantine_inf;
	}
	public void setQuarantine_inf(StruQuarantineInf quarantine_inf) {
		this.quarantine_inf = quarantine_inf;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String get__v() {
		return __v;
	}
	public void set__v(String __v) {
		this.__v = __v;
	}
	public String getSearch_counts() {
		return search_counts;
	}
	public void setSearch_counts(String search_counts) {
		this.search_counts = search_counts;
	}
	public String getLikes() {
		return likes;
	}
	public void setLikes(String likes) {
		this.likes = likes;
	}
	public ArrayList<StruComment> getComments() {
		return comments;
	}
	public void setComments(ArrayList<StruComment> comments) {
		this.comments = comments;
	}
	public ArrayList<StruProductionRecord> getProductionRecords() {
		return productionRecords;
	}
	public void setProductionRecords(ArrayList<StruProductionRecord> productionRecords) {
		this.productionRecords = productionRecords;
	}
	/**
	 * A null argument is ignored; otherwise each record whose get_id equals the argument's id is
	 * removed. There is no try, so a null productionRecords or a stored record with a null id
	 * throws to the caller.
	 */
	public void removeProductionRecords(StruProductionRecord struRecord) {
		if(struRecord!=null){
			for(int i=0;i<productionRecords.size();i++){
				StruProductionRecord _struRecord=productionRecords.get(i);
				if(_struRecord.get_id().equals(struRecord.get_id())){
					productionRecords.remove(i);
				}
			}
		}
	}
	public ArrayList<StruRecord> getTrackRecords() {
		return trackRecords;
	}
	public void setTrackRecords(ArrayList<StruRecord> trackRecords) {
		this.trackRecords = trackRecords;
	}
	/**
	 * Reads each element with getString. If a read throws, the loop stops and the strings
	 * collected so far are returned. An empty result, including one from an empty array, gives
	 * null rather than an empty list.
	 */
	public static ArrayList<String> readStrings(JSONArray _JSONArray){
		ArrayList<String> jsonList=new ArrayList<String>();
		try{
			for (int i = 0; i < _JSONArray.length(); i++) {
				String data;
				data = _JSONArray.getString(i);
				jsonList.add(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if(jsonList.size() <= 0){
			return null;
		}
		return jsonList;
	}
	/**
	 * getJSONArray throws JSONException when name is missing or does not hold an array; the catch
	 * leaves the list empty, which then becomes null. If element i is not an object, the records
	 * before i are kept. Reassigning the parameter object inside the loop only rebinds the local
	 * reference.
	 */
	public static ArrayList<StruProductionRecord> readProductionRecodesJsonArray(JSONObject object, String name){
		
		ArrayList<StruProductionRecord> jsonList=new ArrayList<StruProductionRecord>();
		try{
			JSONArray _JSONArray=object.getJSONArray(name);
			for (int i = 0; i < _JSONArray.length(); i++) {
				object = _JSONArray.getJSONObject(i);
				StruProductionRecord data=new StruProductionRecord(object);
				jsonList.add(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(jsonList.size()<=0){
			return  null;
		}
		return jsonList;
	}
	/**
	 * Follows the same flow as readProductionRecodesJsonArray, building StruRecord items.
	 */
	public static ArrayList<StruRecord> readRecodesJsonArray(JSONObject object, String name){
		
		ArrayList<StruRecord> jsonList=new ArrayList<StruRecord>();
		try{
			JSONArray _JSONArray=object.getJSONArray(name);
			for (int i = 0; i < _JSONArray.length(); i++) {
				object = _JSONArray.getJSONObject(i);
				StruRecord data=new StruRecord(object);
				jsonList.add(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(jsonList.size()<=0){
		return  null;
		}
		
		return jsonList;
	}
	/**
	 * Follows the same flow, building StruComment items, so a missing or empty comments array
	 * gives null.
	 */
	public static ArrayList<StruComment> readCommentsJsonArray(JSONObject object, String name){
		
		ArrayList<StruComment> jsonList=new ArrayList<StruComment>();
		try{
			JSONArray _JSONArray=object.getJSONArray(name);
			for (int i = 0; i < _JSONArray.length(); i++) {
				object = _JSONArray.getJSONObject(i);
				StruComment data=new StruComment(object);
				jsonList.add(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(jsonList.size()<=0){
			return  null;
		}
		
		return jsonList;
	}
	/**
	 * Copies fieldzh, fieldvalue and recordDate onto every element with the same id, and does not
	 * stop at the first match. The existing objects are kept, so other references to them see the
	 * change. A null list, a null argument or a stored element with a null id raises an exception,
	 * which is caught and printed and ends the update.
	 */
	public void setTrackRecord(StruRecord struRecord){
		try{
			for(int i=0;i<trackRecords.size();i++){
				StruRecord _struRecord=trackRecords.get(i);
				if(_struRecord.get_id().equals(struRecord.get_id())){
					trackRecords.get(i).setFieldzh(struRecord.getFieldzh());
					trackRecords.get(i).setFieldvalue(struRecord.getFieldvalue());
					trackRecords.get(i).setRecordDate(struRecord.getRecordDate());
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Uses the same id matching and catch as setTrackRecord, but copies only recordDate.
	 */
	public void setTrackRecordDate(StruRecord struRecord){
		try{
			for(int i=0;i<trackRecords.size();i++){
				StruRecord _struRecord=trackRecords.get(i);
				if(_struRecord.get_id().equals(struRecord.get_id())){
					trackRecords.get(i).setRecordDate(struRecord.getRecordDate());
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Uses the same id matching as setTrackRecord, but copies only fieldzh.
	 */
	public void setTrackRecordFieldzh(StruRecord struRecord){
		try{
			for(int i=0;i<trackRecords.size();i++){
				StruRecord _struRecord=trackRecords.get(i);
				if(_struRecord.get_id().equals(struRecord.get_id())){
					trackRecords.get(i).setFieldzh(struRecord.getFieldzh());
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Uses the same id matching as setTrackRecord, but copies only fieldvalue.
	 */
	public void setTrackRecordFieldvalue(StruRecord struRecord){
		try{
			for(int i=0;i<trackRecords.size();i++){
				StruRecord _struRecord=trackRecords.get(i);
				if(_struRecord.get_id().equals(struRecord.get_id())){
					trackRecords.get(i).setFieldvalue(struRecord.getFieldvalue());
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Removes the elements whose id matches. Unlike the setters it has no try, so a null
	 * trackRecords, or a null argument when the list is not empty, throws to the caller.
	 */
	public void removeTrackRecord(StruRecord struRecord){

		for(int i=0;i<trackRecords.size();i++){
			StruRecord _struRecord=trackRecords.get(i);
			if(_struRecord.get_id().equals(struRecord.get_id())){
				trackRecords.remove(i);
			}
		}
	}
	/**
	 * Copies seven fields, including imgs, address and both coordinates, onto each matching record
	 * in place. Exceptions are caught and printed as in setTrackRecord.
	 */
	public void setProductionRecord(StruProductionRecord struRecord){
		try{
			for(int i=0;i<productionRecords.size();i++){
				StruProductionRecord _struRecord=productionRecords.get(i);
				if(_struRecord.get_id().equals(struRecord.get_id())){
					productionRecords.get(i).setFieldzh(struRecord.getFieldzh());
					productionRecords.get(i).setFieldvalue(struRecord.getFieldvalue());
					productionRecords.get(i).setRecordDate(struRecord.getRecordDate());
					productionRecords.get(i).setImgs(struRecord.getImgs());
					productionRecords.get(i).setAddress(struRecord.getAddress());
					productionRecords.get(i).setLatitude(struRecord.getLatitude());
					productionRecords.get(i).setLongitude(struRecord.getLongitude());
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Uses the same matching as setProductionRecord, but copies only recordDate.
	 */
	public void setProductionRecordDate(StruProductionRecord struRecord){
		try{
			for(int i=0;i<productionRecords.size();i++){
				StruProductionRecord _struRecord=productionRecords.get(i);
				if(_struRecord.get_id().equals(struRecord.get_id())){
					productionRecords.get(i).setRecordDate(struRecord.getRecordDate());
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Uses the same matching as setProductionRecord, but copies only fieldzh.
	 */
	public void setProductionRecordFieldzh(StruProductionRecord struRecord){
		try{
			for(int i=0;i<productionRecords.size();i++){
				StruProductionRecord _struRecord=productionRecords.get(i);
				if(_struRecord.get_id().equals(struRecord.get_id())){
					productionRecords.get(i).setFieldzh(struRecord.getFieldzh());
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Uses the same matching as setProductionRecord, but copies only fieldvalue.
	 */
	public void setProductionRecordFieldvalue(StruProductionRecord struRecord){
		try{
			for(int i=0;i<productionRecords.size();i++){
				StruProductionRecord _struRecord=productionRecords.get(i);
				if(_struRecord.get_id().equals(struRecord.get_id())){
					productionRecords.get(i).setFieldvalue(struRecord.getFieldvalue());
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Uses the same matching as removeProductionRecords but without its null-argument check, so a
	 * null argument throws NullPointerException when the list is not empty.
	 */
	public void removeProductionRecord(StruProductionRecord struRecord){
		for(int i=0;i<productionRecords.size();i++){
			StruProductionRecord _struRecord=productionRecords.get(i);
			if(_struRecord.get_id().equals(struRecord.get_id())){
				productionRecords.remove(i);
			}
		}
	}
	/**
	 * Builds a new trace under another quarantine id. _id, userID, times, counts, comments and
	 * location are not carried over. productImgs and checkImgs are copied into new lists, so
	 * edits to the copy leave the old trace alone. If the old quarantine_inf is null, the copy
	 * keeps quarantine_inf null.
	 */
	public static StruTraceinfo copyStruTraceinfo(StruTraceinfo _data_old,String Quarantine_id){
		StruTraceinfo _data=new StruTraceinfo();
		try {
			_data.setQuarantine_id(Quarantine_id);

			_data.setProductName(_data_old.getProductName());
			_data.setProductImg(_data_old.getProductImg());
			_data.setProductImgs(_data_old.getProductImgs()==null?null:new ArrayList<String>(_data_old.getProductImgs()));
			_data.setProductType(_data_old.getProductType());
			
			// Goes through getProduceDate, so an empty old date is replaced by today on both
			// objects. A date containing "T" is copied in the form DateUtil.getTimeTZD converts it
			// to, not as raw text.
			_data.setProduceDate(_data_old.getProduceDate());
			// 产地日期
			_data.setProductPeriod(_data_old.getProductPeriod());
			// 保质期
			_data.setProductWeight(_data_old.getProductWeight());
			// 重量
			_data.setProductSpec(_data_old.getProductSpec());
			// 尺寸
			
			if(_data_old.getQuarantine_inf()!=null){
			StruQuarantineInf _struQuarantineInf=new StruQuarantineInf();
			_struQuarantineInf.setCheckinfo(_data_old.getQuarantine_inf().getCheckinfo());
			_struQuarantineInf.setCheckResult(_data_old.getQuarantine_inf().getCheckResult());
			_struQuarantineInf.setDetector(_data_old.getQuarantine_inf().getDetector());
			_struQuarantineInf.setInspection_date(_data_old.getQuarantine_inf().getInspection_date());
			_struQuarantineInf.setCheckImgs(_data_old.getQuarantine_inf().getCheckImgs()==null?null:new ArrayList<String>(_data_old.getQuarantine_inf().getCheckImgs()));
			
			_data.setQuarantine_inf(_struQuarantineInf);
			}
			
			// The copy's track list is non-null even when the old one is null, because
			// copyStruRecordList returns an empty list for null input.
			ArrayList<StruRecord> _trackRecords=copyStruRecordList(_data_old.getTrackRecords());
			_data.setTrackRecords(_trackRecords);
			
			ArrayList<StruProductionRecord> _productionRecords=copyStruProductionRecordList(_data_old.getProductionRecords());
			_data.setProductionRecords(_productionRecords);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _data;
	}
	/**
	 * Builds new records carrying only fieldzh, fieldvalue, recordDate and imgs; _id, address and
	 * coordinates keep the new record's defaults, and imgs is passed on as getImgs returns it.
	 * Null input gives an empty list. If an access throws, the records copied before it are
	 * returned.
	 */
	public static ArrayList<StruProductionRecord> copyStruProductionRecordList(ArrayList<StruProductionRecord> data_old){

		ArrayList<StruProductionRecord> data_new=new ArrayList<StruProductionRecord>();
		try {
			if(data_old!=null){
				for(int i=0;i<data_old.size();i++){
					StruProductionRecord struRecord_old=data_old.get(i);
					StruProductionRecord struRecord_new=new StruProductionRecord();
					struRecord_new.setFieldzh(struRecord_old.getFieldzh());
					struRecord_new.setFieldvalue(struRecord_old.getFieldvalue());
					struRecord_new.setRecordDate(struRecord_old.getRecordDate());
					struRecord_new.setImgs(struRecord_old.getImgs());
					data_new.add(struRecord_new);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		return data_new;
	}
	/**
	 * Works like copyStruProductionRecordList for StruRecord, copying fieldzh, fieldvalue and
	 * recordDate.
	 */
	public static ArrayList<StruRecord> copyStruRecordList(ArrayList<StruRecord> data_old){

		ArrayList<StruRecord> data_new=new ArrayList<StruRecord>();
		try {
			if(data_old!=null){
				for(int i=0;i<data_old.size();i++){
					StruRecord struRecord_old=data_old.get(i);
					StruRecord struRecord_new=new StruRecord();
					struRecord_new.setFieldzh(struRecord_old.getFieldzh());
					struRecord_new.setFieldvalue(struRecord_old.getFieldvalue());
					struRecord_new.setRecordDate(struRecord_old.getRecordDate());
					data_new.add(struRecord_new);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		return data_new;
	}
	/**
	 * Removes only the first comment whose public _id equals the argument's, and skips a null
	 * comments list. A null argument, or a stored comment with a null _id, raises an exception
	 * that is caught and printed.
	 */
	public void delComment(StruComment comment) {
		try{
			if(comments!=null){
				for(int i=0;i<comments.size();i++){
					StruComment _comment =comments.get(i);
					if(_comment._id.equals(comment._id)){
						comments.remove(i);
						break;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public ArrayList<String> getProductImgs() {
		return productImgs;
	}
	public void setProductImgs(ArrayList<String> productImgs) {
		this.productImgs = productImgs;
	}
	/**
	 * Maps each stored image through ReadUtil.CheckImg into a new list and leaves productImgs
	 * unchanged. If productImgs is null, the exception is caught and an empty list is returned.
	 */
	public ArrayList<String> getProductImgsNew() {
		ArrayList<String> productImgsNew=new ArrayList<>();
		try {
			for(int i=0;i<productImgs.size();i++){
				productImgsNew.add(ReadUtil.CheckImg(productImgs.get(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return productImgsNew;
	}
	/**
	 * Creates the list on demand, because JSON parsing leaves productImgs null when the array is
	 * missing or empty.
	 */
	public void setProductImgsAdd(String image) {
		if (productImgs==null){
			productImgs=new ArrayList<>();
		}
		productImgs.add(image);
	}
	public void setProductImgsRemove(String image) {

		try{
			if(productImgs!=null){
				for(int i=0;i<productImgs.size();i++){
					if (productImgs.get(i).equals(image)){
						productImgs.remove(i);
						// Steps back after a removal so the element that shifted into slot i is
						// checked too. For example, removing "a" from ["a","a","b"] leaves ["b"].
						i--;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Only the upper bound is checked. A negative position throws IndexOutOfBoundsException, which
	 * is caught and printed, and the list stays unchanged.
	 */
	public void setProductImgsRemove(int postion) {

		try{
			if(productImgs!=null){
				if(postion<productImgs.size()) {
					productImgs.remove(postion);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public String getProductType() {
		return productType;
	}
	public void setProductType(String productType) {
		this.productType = productType;
	}
	/**
	 * Has a side effect: an empty date is replaced in the field by DateUtil.getNowDate(), so later
	 * calls and getYear see that stored date. A value with "T" after its first character is
	 * returned through DateUtil.getTimeTZD, while the field keeps the raw text. A null produceDate
	 * throws NullPointerException to the caller.
	 */
	public String getProduceDate() {
		if(produceDate.length()<=0){
			produceDate= DateUtil.getNowDate();
		}
		if(produceDate.indexOf("T")>0) {
			return DateUtil.getTimeTZD(produceDate);
		}else{
			return produceDate;
		}
	}
	public void setProduceDate(String produceDate) {
		this.produceDate = produceDate;
	}
	public String getProductPeriod() {
		return productPeriod;
	}
	public void setProductPeriod(String productPeriod) {
		this.productPeriod = productPeriod;
	}
	public String getProductWeight() {
		return productWeight;
	}
	public void setProductWeight(String productWeight) {
		this.productWeight = productWeight;
	}
	public String getProductSpec() {
		return productSpec;
	}
	public void setProductSpec(String productSpec) {
		this.productSpec = productSpec;
	}
	/**
	 * Returns "0" for null, "", the text "null" and "5e-324" without changing the field; any other
	 * text is returned as stored.
	 */
	public String getLatitude() {
		String result="0";
		try{
			if(latitude==null){
				result=("0");
			} else if("".equals(latitude)){
				result=("0");
			} else if("null".equals(latitude)){
				result=("0");
			}else if("5e-324".equals(latitude)){
				result=("0");
			}else{
				result=latitude;
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return result;
	}
	/**
	 * Stores the value first, then overwrites "", "null", "4.9e-324" and "5e-324" with "0". A null
	 * argument stays null, and getLatitude later reports it as "0".
	 */
	public void setLatitude(String latitude) {
		this.latitude = latitude;

		if("".equals(latitude)){
			this.latitude=("0");
		}
		if("null".equals(latitude)){
			this.latitude=("0");
		}
		if("4.9e-324".equals(latitude)){
			this.latitude=("0");
		}
		if("5e-324".equals(latitude)){
			this.latitude=("0");
		}
	}
	/**
	 * Applies the same rules as getLatitude to longitude.
	 */
	public String getLongitude() {
		String result="0";
		try{
			if(longitude==null){
				result=("0");
			} else if("".equals(longitude)){
				result=("0");
			} else if("null".equals(longitude)){
				result=("0");
			}else if("5e-324".equals(longitude)){
				result=("0");
			}else{
				result=longitude;
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return result;
	}
	/**
	 * Applies the same rules as setLatitude to longitude.
	 */
	public void setLongitude(String longitude) {
		this.longitude = longitude;

		if("".equals(longitude)){
			this.longitude=("0");
		}
		if("null".equals(longitude)){
			this.longitude=("0");
		}
		if("4.9e-324".equals(longitude)){
			this.longitude=("0");
		}
		if("5e-324".equals(longitude)){
			this.longitude=("0");
		}
	}
	/**
	 * Normalizes the field itself, not just the returned value: null or the text "null" becomes
	 * "". After any call, address is therefore not null.
	 */
	public String getAddress() {
		try {
			if (address==null){
				address="";
			}
			if("null".equals(address)){
				address="";
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
}
