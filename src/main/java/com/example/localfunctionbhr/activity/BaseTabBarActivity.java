package com.example.localfunctionbhr.activity;

/** Base of the BHR local-function screens. */
public abstract class BaseTabBarActivity extends com.example.localfunctionlibraries.activity.BaseTabBarActivity {
}
