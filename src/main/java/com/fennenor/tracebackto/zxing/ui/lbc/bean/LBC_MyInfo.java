/*
 * Holds one user's profile as strings that all start as empty text. Every setter except setPwd
 * stores the literal text "null" as empty text, so a value that arrived as the word "null" is not
 * shown to users. Every getter except getPwd appends "" to the field, so a field set to a real
 * null reference comes back as the text "null". toString prints every field, the password
 * included.
 */
package com.fennenor.tracebackto.zxing.ui.lbc.bean;

/**
 * 个人信息实体类
 * @ClassName:LBC_MyInfo
 */
public class LBC_MyInfo {
	private String username = "";
	private String pwd = "";
	private String userid = "";
	private String nickname = "";
	private String sex = "";
	private String area = "";
	private String persignature = "";
	private String headpic = "";
	private String type = "";
	private String email = "";
	private String birthday = "";
	
	
	public String getUsername() {
		return username+"";
	}
	public void setUsername(String username) {
		// "null".equals(null) is false, so a real null is stored as is; getUsername then returns
		// "null".
		this.username = "null".equals(username)?"":username;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		// Unlike the other setters, the text "null" is kept as given here.
		this.pwd = pwd;
	}
	public String getUserid() {
		return userid+"";
	}
	public void setUserid(String userid) {
		this.userid = "null".equals(userid)?"":userid;
	}
	public String getNickname() {
		return nickname+"";
	}
	public void setNickname(String nickname) {
		this.nickname = "null".equals(nickname)?"":nickname;
	}
	public String getSex() {
		return sex+"";
	}
	public void setSex(String sex) {
		this.sex = "null".equals(sex)?"":sex;
	}
	public String getArea() {
		return area+"";
	}
	public void setArea(String area) {
		this.area = "null".equals(area)?"":area;
	}
	public String getPersignature() {
		return persignature+"";
	}
	public void setPersignature(String persignature) {
		this.persignature = "null".equals(persignature)?"":persignature;
	}
	public String getHeadpic() {
		return headpic+"";
	}
	public void setHeadpic(String headpic) {
		this.headpic = "null".equals(headpic)?"":headpic;
	}
	public String getType() {
		return type+"";
	}
	public void setType(String type) {
		this.type = "null".equals(type)?"":type;
	}
	public String getEmail() {
		return email+"";
	}
	public void setEmail(String email) {
		this.email = "null".equals(email)?"":email;
	}
	public String getBirthday() {
		return birthday+"";
	}
	public void setBirthday(String birthday) {
		this.birthday = "null".equals(birthday)?"":birthday;
	}
	
	
	
	

	
	
	/**
	 * Builds from the raw fields, so a null field prints as null and the password appears in clear
	 * text.
	 */
	@Override
	public String toString() {
		return "LBC_MyInfo [username=" + username + ", pwd=" + pwd
				+ ", userid=" + userid + ", nickname=" + nickname + ", sex="
				+ sex + ", area=" + area + ", persignature=" + persignature
				+ ", headpic=" + headpic + ", type=" + type + ", email="
				+ email + ", birthday=" + birthday + "]";
	}
	
	
}
