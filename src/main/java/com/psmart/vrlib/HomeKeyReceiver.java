package com.psmart.vrlib;

/**
 * Holds the name of the Unity game object that receives the activity's callbacks; Unity sets it.
 */
public class HomeKeyReceiver {
    public static String unityObjectName = "";
}
