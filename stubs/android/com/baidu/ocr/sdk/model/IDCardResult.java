// Stand-in for the Baidu OCR SDK's com.baidu.ocr.sdk.model.IDCardResult: the fields read from the card; null when not found.
package com.baidu.ocr.sdk.model;

/**
 * Only the six front-side fields exist here; the SDK's result also carries back-side fields such
 * as the issuing authority and validity dates.
 */
public class IDCardResult {
    private Word name;
    private Word ethnic;
    private Word idNumber;
    private Word address;
    private Word birthday;
    private Word gender;

    public Word getName() {
        return name;
    }

    public void setName(Word name) {
        this.name = name;
    }

    public Word getEthnic() {
        return ethnic;
    }

    public void setEthnic(Word ethnic) {
        this.ethnic = ethnic;
    }

    public Word getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(Word idNumber) {
        this.idNumber = idNumber;
    }

    public Word getAddress() {
        return address;
    }

    public void setAddress(Word address) {
        this.address = address;
    }

    public Word getBirthday() {
        return birthday;
    }

    public void setBirthday(Word birthday) {
        this.birthday = birthday;
    }

    public Word getGender() {
        return gender;
    }

    public void setGender(Word gender) {
        this.gender = gender;
    }
}
