/*
 * Holds a code, a message and a list of StruProduct; data is null until something assigns it.
 */
package com.fennenor.tracebackto.zxing.data;

import java.io.Serializable;
import java.util.ArrayList;

public class StruProductList implements  Serializable
{	
	private static final long serialVersionUID = 1L;

	public String code = "";
	public String message = "";
	public ArrayList<StruProduct> data = null;

}
