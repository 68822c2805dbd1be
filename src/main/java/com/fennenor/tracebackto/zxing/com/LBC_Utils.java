/*
 * Checks whether the whole string is an 11-digit number starting with 1.
 */
package com.fennenor.tracebackto.zxing.com;

public class LBC_Utils {

	/**
	 * 手机号：11位数字，以1开头
	 */
	public static boolean isMobileNO(String mobiles) {
		if (mobiles == null) {
			return false;
		}
		return mobiles.matches("1\\d{10}");
	}
}
