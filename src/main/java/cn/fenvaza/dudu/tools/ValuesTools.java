/*
 * Static helpers that turn the current month into a month count and estimate the distance between
 * two coordinates.
 */
package cn.fenvaza.dudu.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ValuesTools {


    public static int getMonthCount() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");  //实例化SimpleDateFormat
        String[] time = format.format(new Date()).split("-"); //Date为引入java.util包得到的当前的时间
        // Year times 12 plus month, so subtracting two counts gives the months between them.
        int Monthcount = Integer.parseInt(time[0]) * 12 + Integer.parseInt(time[1]);
        return Monthcount;
    }

    static final double PII = 3.14159265358979323846 / 180.0;

    // 按经纬度差近似计算两点间的平面距离（米）
    public static double calcDistFromAToB(
            double lonA, double latA, double lonB, double latB) {
        // The cosine of latitude B narrows the longitude difference, so the two degree differences
        // are treated as flat x and y offsets.
        double r = Math.cos(PII * latB);
        double distVal = Math.sqrt((lonB - lonA) * (lonB - lonA) * (r * r)
                + (latB - latA) * (latB - latA));
        // A one-degree latitude gap with equal longitudes gives 1 / 32.287 × 3.6E06, about
        // 111,500.
        distVal = distVal / 32.287 * 3.6E06;
        return distVal;
    }


}
