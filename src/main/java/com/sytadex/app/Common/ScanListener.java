/*
 * Callback interface with one method that receives a scanned code string.
 */
package com.sytadex.app.Common;

public interface ScanListener {
    void  getCode(String code) ;
}
