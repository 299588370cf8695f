// Stand-in for the Baidu map SDK (BitmapDescriptor): a marker image.
package com.baidu.mapapi.map;

/**
 * Holds no image, whereas the SDK's descriptor wraps a bitmap.
 */
public class BitmapDescriptor {
}
