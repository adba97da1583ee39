package com.pelverel.gyc;

public class UnityPlayerActivity extends UnityPlayerNativeActivity {
 
}
