/*
 * Gives the JSON shape of a whole snapshot: screen size, frame rate, scale ratio and its controls.
 */
package com.pelverel.uicollector;

import java.util.List;

public class ControlInfoList
{
	public int screenWidth;
	public int screenHeight;
	public double fps;
	public double scaleRatio;
	public List<ControlInfo> controls;
}
