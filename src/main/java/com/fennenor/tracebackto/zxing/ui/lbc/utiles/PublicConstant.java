/*
 * Defines integer codes 101 to 108, one for each profile field named in the trailing comments:
 * name, password, birthday, sex, nickname, area, signature and email.
 */
package com.fennenor.tracebackto.zxing.ui.lbc.utiles;

public class PublicConstant {
	
	/**
	 * Each code is distinct, so a new field needs a value not already used in this list.
	 */
	public static final int USER_NAME_CODE 		= 101;//用户名称
	public static final int USER_PASSWORD_CODE	= 102;//用户密码
	public static final int USER_DATE_CODE 		= 103;//用户生日
	public static final int USER_SEX_CODE 		= 104;//用户性别
	public static final int USER_NICK_NAME_CODE = 105;//用户昵称
	public static final int USER_CITY_CODE 		= 106;//用户地区
	public static final int USER_PATURE_CODE  	= 107;//用户个性签命
	public static final int USER_EMAIL_CODE  	= 108;//用户e-mail
}
