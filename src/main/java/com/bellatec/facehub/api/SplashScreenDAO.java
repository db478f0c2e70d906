/*
 * Keeps one splash image entry as "url,path,start,end" under the "SplashScreen" key, and get
 * returns the local path only while the current time lies between start and end, both inclusive.
 * Example: "u,p,100,200" read at time 150 returns "p", and at 201 returns null.
 */
package com.bellatec.facehub.api;

public class SplashScreenDAO {

    public static void set(String picUrl, String picPath, long startTime, long endTime) {
        StringBuilder sb = new StringBuilder()
                .append(picUrl).append(",")
                .append(picPath).append(",")
                .append(startTime).append(",")
                .append(endTime);
        KeyValueDAO.save("SplashScreen", sb.toString());
    }

    public static String get() {
        String str = KeyValueDAO.find("SplashScreen");
        if (str.length() == 0)
            return null;
        else {
            String []s = str.split(",");
            String url = s[0];
            String picPath = s[1];
            long startTime = Long.valueOf(s[2]);
            long endTime = Long.valueOf(s[3]);

            long nt = System.currentTimeMillis();
            if (startTime <= nt && nt <= endTime)
                return picPath;
            else
                return null;
        }

    }


}
