package com.google.android.ump;

/** Stand-in for the consent SDK's error; the stand-in never raises one. */
public class FormError { }
