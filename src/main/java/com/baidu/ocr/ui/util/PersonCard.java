/*
 * Holds the text fields of an ID card result as plain strings. Each field starts empty, so a field
 * that copyFrom did not fill reads back as an empty string rather than null. copyFrom overwrites
 * only the fields whose result entry is non-null and leaves the others as they were.
 */
package com.baidu.ocr.ui.util;

import com.baidu.ocr.sdk.model.IDCardResult;

public class PersonCard {

	public String name = "";
	public String gender = "";
	public String address = "";
	public String ethnic = "";
	public String birthday = "";
    public String idNumber = "";
	/**
	 * Any exception is printed and swallowed, including the NullPointerException from a null
	 * result. Fields copied before the failure keep their new values.
	 */
	public void copyFrom(IDCardResult result) {
		try {
			if (result.getName() != null)
				this.name = result.getName().getWords();
			if (result.getEthnic() != null)
                this.ethnic = result.getEthnic().getWords();
			if (result.getIdNumber() != null)
				this.idNumber = result.getIdNumber().getWords();
			if (result.getAddress() != null)
				this.address = result.getAddress().getWords();
			if (result.getBirthday() != null)
				this.birthday = result.getBirthday().getWords();
			if (result.getGender() != null)
				this.gender = result.getGender().getWords();
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

	public String getName() {
		return name;
	}

	public String getGender() {
		return gender;
	}

	public String getAddress() {
		return address;
	}

	public String getEthnic() {
		return ethnic;
	}

	public String getBirthday() {
		return birthday;
	}

    public String getIdNumber() {
        return idNumber;
    }
}
