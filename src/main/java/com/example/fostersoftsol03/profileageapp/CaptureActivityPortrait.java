/*
 * Inherits all scanning behaviour unchanged from the zxing-android-embedded CaptureActivity as its
 * own class.
 */
package com.example.fostersoftsol03.profileageapp;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CaptureActivityPortrait extends CaptureActivity {
}
