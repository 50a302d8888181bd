package com.nornetor.packing;

/**
 * The platform's packing support, installed in InstanceHolder.
 */
public class Packer {
}
