/*
 * Thin wrapper that forwards the database check and copy to a Cga_DataBaseUtil made from the given
 * context.
 */
package com.fennenor.tracebackto.zxing.ui.lbc.utiles;

import android.content.Context;

import com.gk.lbc.address.utils.Cga_DataBaseUtil;

import java.io.IOException;

/**
 * 城市数据库，交给 Cga_DataBaseUtil 处理
 */
public class DataBaseUtil {
	private Cga_DataBaseUtil mUtil;

	public DataBaseUtil(Context context) {
		mUtil = new Cga_DataBaseUtil(context);
	}

	public boolean checkDataBase() {
		return mUtil.checkDataBase();
	}

	public void copyDataBase() throws IOException {
		// An IOException from the copy passes straight to the caller.
		mUtil.copyDataBase();
	}
}
