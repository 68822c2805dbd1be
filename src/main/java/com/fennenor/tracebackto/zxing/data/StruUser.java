/*
 * Holds one user's profile as public String fields filled from a server JSON reply, plus a
 * response code and message that the caller sets separately. setJsonStr parses text into a
 * JSONObject and passes it to setStruUser, which copies each known key through ReadUtil.getString
 * into the matching setter. Any exception is printed and stops the copy, so fields after the
 * failing key keep their previous values. Several getters apply defaults, image checks or a
 * derived counter instead of returning the raw field, and the nested PutData classes are
 * standalone payloads holding subsets of these fields.
 */
package com.fennenor.tracebackto.zxing.data;

import com.fennenor.tracebackto.zxing.com.DateUtil;

import java.io.Serializable;

import org.json.JSONObject;
import org.json.JSONTokener;

public class StruUser implements Serializable {
	private static final long serialVersionUID = 1L;

	public void setJsonStr(String jsonStr){
		try {
			JSONTokener jsonParser = new JSONTokener(jsonStr); 
			// nextValue returns whatever the first JSON value is; if the text is an array, a bare
			// string or malformed, the cast or parse throws, the trace is printed and no field
			// changes.
			JSONObject person = (JSONObject) jsonParser.nextValue();
			
			setStruUser(person);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setStruUser(JSONObject person){
		try {
			set_id(ReadUtil.getString(person, "_id"));
			setUpdate_time(ReadUtil.getString(person, "update_time"));
			setCreated_time(ReadUtil.getString(person, "created_time"));
			
			setUsername(ReadUtil.getString(person, "username"));				//用户名，手机号
			setHashedPassword(ReadUtil.getString(person, "hashedPassword"));	//登录密码
			setSalt(ReadUtil.getString(person, "salt"));
			
			setName(ReadUtil.getString(person, "name"));						//姓名
			setEmail(ReadUtil.getString(person, "email"));						//邮箱
			setMobileTel(ReadUtil.getString(person, "mobileTel"));				//手机号
			
			setHead_img_url(ReadUtil.getString(person, "head_img_url"));		//用户头像url
			setImg_info(ReadUtil.getString(person, "img_info"));				//用户介绍头像url
			set__v(ReadUtil.getString(person, "__v"));
			
			setAddress(ReadUtil.getString(person, "address"));
			setAdvurl(ReadUtil.getString(person, "advurl"));					//广告图片url
			setCompanyName(ReadUtil.getString(person, "companyName"));			//公司名字
			setCompanyID(ReadUtil.getString(person, "companyID"));				//公司id
			setLatitude(ReadUtil.getString(person, "latitude"));				//纬度
			setLogurl(ReadUtil.getString(person, "logurl"));					//社区logo图url
			setLongitude(ReadUtil.getString(person, "longitude"));				//经度
			setUsrinfo(ReadUtil.getString(person, "usrinfo"));					//用户简介
			// Stored as text; getCurrent_quarantineAdd later parses it, so the server must send a
			// decimal integer or an empty string here.
			setCurrent_quarantine(ReadUtil.getString(person, "current_quarantine"));	//进入小区次数
			setTel(ReadUtil.getString(person, "tel"));							//固定电话
			setRole(ReadUtil.getString(person, "role"));						//用户权限
			
			setIdCard(ReadUtil.getString(person, "idCard"));					//身份证正反面图片
			setIdCardNumber(ReadUtil.getString(person, "idCardNumber"));		//身份证号码
			
			// normalizes a null or "null" address to ""
			getAddress();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	
	/**
	 * Not filled by setStruUser; only setResultCode changes it, like resultMsg below.
	 */
	public String resultCode = "";				// 服务器回复的状态
	
	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	public String resultMsg = "";				// 服务器回复的解释
	
	/**
	 * Also not read from the JSON; left at 0 until setResponse is called, so isRequestOK stays
	 * false for a freshly parsed object.
	 */
	public int response = 0;					// 200:请求成功

	public String _id = "";
	public String update_time = "";
	public String created_time = "";
	public String username = "";				//用户名，手机号
	public String hashedPassword = "";			//登录密码
	public String salt = "";
	public String name = "";					//姓名
	public String email = "";					//邮箱
	public String mobileTel = "";				//手机号
	public String head_img_url = "";			//用户头像url
	public String img_info = "";				//用户介绍头像url
	public String __v = "";
	public String address = "";
	public String advurl = "";					//广告图片url
	public String companyName = "";			//公司名字
	public String companyID = "";				//公司id
	public String logurl = "";					//社区logo图url
	public String latitude = "";				//纬度
	public String longitude = "";				//经度
	public String usrinfo = "";				//用户简介
	/**
	 * Starts at "0", unlike the other fields, which start at "".
	 */
	public String current_quarantine = "0";	//进入小区次数
	public String tel = "";					//市内电话
	public String role = "";					//权限
	public String idCard = "";					//身份证正反面图片
	public String idCardNumber = "";			//身份证号码
	
	public StruUser() {
		super();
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

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getCreated_time() {
		return created_time;
	}
	
	/**
	 * Hands the raw created_time to DateUtil.getTimeTZ on every call; the stored field and
	 * getCreated_time stay unformatted.
	 */
	public String getCreated_time_format() {
		return DateUtil.getTimeTZ(created_time);
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String _username) {
		this.username = _username;
	}

	public String getHashedPassword() {
		return hashedPassword;
	}

	public void setHashedPassword(String hashedPassword) {
		this.hashedPassword = hashedPassword;
	}

	public String getSalt() {
		return salt;
	}

	public void setSalt(String salt) {
		this.salt = salt;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobileTel() {
		return mobileTel;
	}

	public void setMobileTel(String mobileTel) {
		this.mobileTel = mobileTel;
	}

	public String getHead_img_url() {
		return head_img_url;
	}
	
	/**
	 * Returns whatever ReadUtil.CheckImg makes of the stored URL, while getHead_img_url still
	 * gives the raw value; the other *_check getters follow the same pattern.
	 */
	public String getHead_img_url_check() {
		return ReadUtil.CheckImg(head_img_url);
	}

	public void setHead_img_url(String head_img_url) {
		this.head_img_url = head_img_url;
	}

	public String getImg_info() {
		return img_info;
	}
	
	public String getImg_info_check() {
		return ReadUtil.CheckImg(img_info);
	}

	public void setImg_info(String img_info) {
		this.img_info = img_info;
	}

	public String get__v() {
		return __v;
	}

	public void set__v(String _v) {
		this.__v = _v;
	}

	/**
	 * Writes back to the field: after a call, a null or literal "null" address is stored as "", so
	 * later direct field reads also see "". Any other text is returned unchanged.
	 */
	public String getAddress() {
		try {
			if(address == null) {
				address = "";
			}
			if("null".equals(address)) {
				address = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAdvurl() {
		return advurl;
	}

	public void setAdvurl(String advurl) {
		this.advurl = advurl;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	/**
	 * Unlike getAddress, the field is left untouched and only the returned copy is defaulted:
	 * null, "" or "null" give "0", and "31.23" is returned as is. The field starts as "", so a
	 * fresh object reports "0".
	 */
	public String getLatitude() {
		String out = "0";
		try {
			out = ((latitude == null) ? "0" : (("".equals(latitude) ? "0" : (("null".equals(latitude) ? "0" : latitude)))));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLogurl() {
		return logurl;
	}
	
	public String getLogurl_check() {
		return ReadUtil.CheckImg(logurl);
	}

	public void setLogurl(String logurl) {
		this.logurl = logurl;
	}

	public String getLongitude() {
		String out = "0";
		try {
			out = ((longitude == null) ? "0" : (("".equals(longitude) ? "0" : (("null".equals(longitude) ? "0" : longitude)))));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**
	 * Only null is mapped to ""; the literal text "null" passes through, unlike getAddress.
	 */
	public String getUsrinfo() {
		return ((usrinfo == null) ? "" : usrinfo);
	}

	public void setUsrinfo(String usrinfo) {
		this.usrinfo = usrinfo;
	}

	public String getCurrent_quarantine() {
		return current_quarantine;
	}

	/**
	 * Returns the stored count plus one, zero-padded to seven digits, without changing the field:
	 * "" gives "0000001", "41" gives 42 and so "0000042". Padding only widens, so "9999999" gives
	 * "10000000". Null or non-numeric text makes Integer.valueOf throw NumberFormatException
	 * straight to the caller, since nothing here catches it.
	 */
	public String getCurrent_quarantineAdd() {
		String out = "";
		
		if("".equals(current_quarantine)) {
			out = String.format("%07d", 1);
		}else {
			int c = Integer.valueOf(current_quarantine);
			c ++;
			out = String.format("%07d", c);
		}
		
		return out;
	}
	
	public void setCurrent_quarantine(String current_quarantine) {
		this.current_quarantine = current_quarantine;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getRole() {
		return role;
	}
	
	public void setRole(String role) {
		this.role = role;
	}
	
	public int getResponse() {
		return response;
	}

	public void setResponse(int response) {
		this.response = response;
	}

	/**
	 * True only when response was set to exactly 200; the default of 0 gives false.
	 */
	public boolean isRequestOK() {
		try {
			if(response == 200) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns fixed text regardless of state; resultCode and resultMsg are not consulted.
	 */
	public String getErrorMessage() {
		return "获取用户信息失败";
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}
	
	public String getIdCard_check() {
		return ReadUtil.CheckImg(idCard);
	}
	
	public String getIdCardNumber() {
		return idCardNumber;
	}

	public void setIdCardNumber(String idCardNumber) {
		this.idCardNumber = idCardNumber;
	}

	public String getCompanyID() {
		return companyID;
	}

	public void setCompanyID(String companyID) {
		this.companyID = companyID;
	}
	
	/**
	 * Standalone payload with its own address and coordinates, not linked to any StruUser. Its
	 * getters repeat the outer defaults: null, "" or "null" coordinates read as "0", and a null or
	 * "null" address is rewritten to "" in the field.
	 */
	public static class PutDataLocal implements Serializable {
		public String address = "";					// 位置信息
		public String latitude = "";					// 纬度
		public String longitude = "";					// 经度

		public String getLatitude() {
			String out = "0";
			try {
				out = ((latitude == null) ? "0" : (("".equals(latitude) ? "0" : (("null".equals(latitude) ? "0" : latitude)))));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return out;
		}

		public void setLatitude(String latitude) {
			this.latitude = latitude;
		}

		public String getLongitude() {
			String out = "0";
			try {
				out = ((longitude == null) ? "0" : (("".equals(longitude) ? "0" : (("null".equals(longitude) ? "0" : longitude)))));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return out;
		}

		public void setLongitude(String longitude) {
			this.longitude = longitude;
		}

		public String getAddress() {
			try {
				if(address == null) {
					address = "";
				}
				if("null".equals(address)) {
					address = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}
	}
	
	/**
	 * This and the payload classes below expose only public fields and setters, with no defaults
	 * or normalization.
	 */
	public static class PutDataHeader implements Serializable {
		public String head_img_url = "";			// 头像
		
		public void setHead_img_url(String head_img_url) {
			this.head_img_url = head_img_url;
		}
	}
	
	public static class PutDataCompanyID implements Serializable {
		public String companyID = "";				// 公司ID
		
		public void setCompanyID(String companyID) {
			this.companyID = companyID;
		}
	}
	
	/**
	 * Groups name, ID number and ID image so they are set and sent together as one object.
	 */
	public static class PutDataIdCard implements Serializable {
		public String name = "";					// 姓名
		public String idCardNumber = "";			// 身份证号码
		public String idCard = "";					// 身份证图片
		
		public void setName(String name) {
			this.name = name;
		}
		public void setIdCardNumber(String idCardNumber) {
			this.idCardNumber = idCardNumber;
		}
		public void setIdCard(String idCard) {
			this.idCard = idCard;
		}
	}
	
	public static class PutDataUsrinfo implements Serializable {
		public String usrinfo = "";				// 用户介绍
		
		public void setUsrinfo(String usrinfo) {
			this.usrinfo = usrinfo;
		}
		
	}
}
