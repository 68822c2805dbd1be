/*
 * Holds the outcome of a login request (token, server message and HTTP status) and maps the status
 * to user-facing text; isRequestOK is true only for 200.
 */
package com.fennenor.tracebackto.zxing.data;

import java.io.Serializable;

public class StruAuthLocal implements Serializable 
{
	private static final long serialVersionUID = 1L;
	public String token = ""; //登录验证码
	public String message = "";//返回错误消息
	public int response = 0;   //返回错误码

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public void setResponse(int response) {
		this.response = response;
	}

	public boolean isRequestOK()
	{
		try {
			if(response == 200){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Chooses fixed text by status. For 401 the server message picks between an unregistered-user
	 * text, a wrong-password text and a general one. Statuses 403, 404 and 500 each have their own
	 * text. Any other status returns the server message if it is non-empty, otherwise the generic
	 * retry text. A null message makes length() throw, which also ends at the generic text.
	 */
	public String getErrorMessage()
	{
		try {
			if(response == 401){
				if("This username is not registered.".equals(message))
				{
					return "身份认证失败,用户名未注册,请重新输入!";
				}else if("This password is not correct.".equals(message)){
					return "身份认证失败,密码不正确,请重新输入!";
				}else{
					return "身份认证失败,账号或密码错误，请重新输入!";
				}
				
			}else if(response == 403){
				return "权限不足";
			}else if(response == 404){
				return "请求路径错误";
			}else if(response == 500){
				return "后台错误";
			}else{
				if(message.length() > 0){
					return message;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "操作失败，请重试";
	}
}
