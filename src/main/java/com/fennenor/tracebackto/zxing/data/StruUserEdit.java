/*
 * Copy of a StruUser's editable profile fields, made by the constructor so an edit can be
 * submitted.
 */
package com.fennenor.tracebackto.zxing.data;

import java.io.Serializable;

/**
 * 修改用户信息 提交的字段
 */
public class StruUserEdit implements Serializable
{
	public String name = "";					//姓名
	public String username = "";				//用户名，手机号
	public String address = "";
	public String email = "";					//邮箱
	public String tel = "";					//市内电话
	public String mobileTel = "";				//手机号
	public String companyName = "";			//公司名字
	public String latitude = "";				//纬度
	public String longitude = "";				//经度
	public String usrinfo = "";				//用户简介
	public String idCardNumber = "";			//身份证号码
	public String idCard = "";					//身份证正反面图片
	public String head_img_url = "";			//用户头像url
	public String logurl = "";					//社区logo图url

	public StruUserEdit(StruUser user)
	{
		// Each field is assigned straight from user; a null in user replaces the empty-string
		// default with null, and a null user throws NullPointerException.
		name = user.name;
		username = user.username;
		address = user.address;
		email = user.email;
		tel = user.tel;
		mobileTel = user.mobileTel;
		companyName = user.companyName;
		latitude = user.latitude;
		longitude = user.longitude;
		usrinfo = user.usrinfo;
		idCardNumber = user.idCardNumber;
		idCard = user.idCard;
		head_img_url = user.head_img_url;
		logurl = user.logurl;
	}
}
