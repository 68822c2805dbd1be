package com.gk.lbc.address.utils;

/**The Listener interface for receiving callBack events.*/
public interface Cga_CallBackListen {
   /**
    * Request.
    *
    * @param cityAndQuY the selected province and city text
    * @param cityCode the city code
    */
   void request(String cityAndQuY,String cityCode);
}
