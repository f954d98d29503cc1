package com.example.localfunctionare.activity;

/** Base of the ARE local-function screens. */
public abstract class BaseTabBarActivity extends com.example.localfunctionlibraries.activity.BaseTabBarActivity {
}
