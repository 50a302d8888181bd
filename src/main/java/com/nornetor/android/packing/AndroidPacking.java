package com.nornetor.android.packing;

import com.nornetor.packing.Packer;

/**
 * Packing support on Android.
 */
public class AndroidPacking extends Packer {
}
