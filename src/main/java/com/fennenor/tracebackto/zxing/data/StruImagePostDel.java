/*
 * Serializable holder for the id of an image to delete, empty by default.
 */
package com.fennenor.tracebackto.zxing.data;

import java.io.Serializable;

public class StruImagePostDel implements Serializable
{
	public String img_id = "";          //图片id

	public StruImagePostDel(){
		
	}
}
