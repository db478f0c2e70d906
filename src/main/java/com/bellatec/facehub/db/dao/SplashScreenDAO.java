/*
 * Stores one splash setting as "url,local_path,start,end" under the key "SplashScreen". get
 * returns the local path only while the current time lies between start and end inclusive, and
 * returns null otherwise.
 */
package com.bellatec.facehub.db.dao;

public class SplashScreenDAO {
    public static void set(String url,String local_path,long start,long end){
        String setting = url + "," + local_path + "," + start + "," + end;
        KeyValueDAO.save("SplashScreen",setting);
    }

    public static String get(){
        String setting = KeyValueDAO.find("SplashScreen") ;

        if(setting.length() == 0)
            return null;

        // start and end are compared with System.currentTimeMillis, so they are epoch
        // milliseconds.
        String[] par = setting.split(",");
        String url = par[0];
        String local_path = par[1];
        long start = Long.valueOf(par[2]);
        long end = Long.valueOf(par[3]);

        long now = System.currentTimeMillis();
        if(now < start || now > end)
            return null;
        else
            return local_path;
    }

}
