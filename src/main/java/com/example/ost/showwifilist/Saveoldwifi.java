/*
 * Keeps one remembered Wi-Fi string, two 200-slot string arrays for network names and MAC strings,
 * and a count, all in static fields, so every caller and every instance shares a single copy.
 */
package com.example.ost.showwifilist;

public class Saveoldwifi {
    private   static int contlist=0;
    private   static String strwifi;
    private   static String []strwifilist=new String [200];
    private   static String []strwifilist_mac = new String [200];

    public static String getStrwifi() {
        return strwifi;
    }

    public static void setStrwifi(String strwifi) {
        Saveoldwifi.strwifi = strwifi;
    }

    public static String[] getStrwifilist() {
        return strwifilist;
    }

    public static void setStrwifilist(String[] strwifilist) {
        Saveoldwifi.strwifilist = strwifilist;
    }

    /**
     * The count accessors are instance methods but read and write the static field, so a value set
     * through one instance is seen through any other.
     */
    public int getContlist() {
        return contlist;
    }

    public void setContlist(int contlist) {
        Saveoldwifi.contlist = contlist;
    }

    public static String[] getStrwifilist_mac() {
        return strwifilist_mac;
    }

    public static void setStrwifilist_mac(String[] strwifilist_mac) {
        Saveoldwifi.strwifilist_mac = strwifilist_mac;
    }
}
