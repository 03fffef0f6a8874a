// Stand-in for the Baidu map SDK's Polyline overlay (only named by OverlayManager; the app draws none).
package com.baidu.mapapi.map;

public class Polyline extends Overlay {
}
