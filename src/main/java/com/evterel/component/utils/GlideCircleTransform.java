package com.evterel.component.utils;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

/**
 * Crops the image to a circle: Glide's own circle crop under the name the callers use.
 */
public class GlideCircleTransform extends CircleCrop {
}
