/*
 * Holds process-wide static flags, dialog strings and a match list that any class can read or
 * change, lasting until the process ends.
 */
package com.example.fostersoftsol03.profileageapp;

import java.util.ArrayList;

public class Demo {
    public static boolean exportedOpenBarcodeDialog = false;
    public static boolean redtext = false;
    public static boolean firstTimeLoad = false;
    public static String dialogDocname;
    public static String dialogIndex;
    public static ArrayList<String> matchlist = new ArrayList<>();
}
