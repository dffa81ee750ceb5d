/*
 * Holds a face comparison outcome as a double similarity and an identical flag.
 */
package com.evterel.personal.entity;

public class FaceCompar {
    public double similarity;

    public boolean identical;
}
