/*
 * Callback with a single method that receives a result as a plain Object.
 */
package com.fennenor.tracebackto.zxing.updata;

public interface UpdataImageDialogMdListern {

    void UpdataImageShow(Object result);

}
