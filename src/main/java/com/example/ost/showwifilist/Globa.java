/*
 * A process-wide store for four text values that ClockService reads every second to fill the
 * widget. Each value starts as an empty string and is replaced as a whole by its setter.
 */
package com.example.ost.showwifilist;

public class Globa
{

    private static String wu_id = "";
    private static String wu_time= "";
    private static String wu_temp= "";
    private static String wu_humi= "";

    public   static String getWu_id() { return wu_id; }
    public   static void  setWu_id(String data) { wu_id = data; }


    public   static String getWu_time() { return wu_time; }
    public   static void  setWu_time(String data) { wu_time = data; }


    public   static String getWu_temp() { return wu_temp; }
    public   static void  setWu_temp(String data) { wu_temp = data; }


    public   static String getWu_humi() { return wu_humi; }
    public   static void  setWu_humi(String data) { wu_humi = data; }




}
