package com.facebook.ads;

/**
 * Stand-in for the Meta Audience Network settings: there is no ad network to tell.
 */
public class AdSettings {

    public static void setDataProcessingOptions(String[] options) {
    }
}
