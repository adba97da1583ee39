/*
 * Defines four int codes, 0 through 3, for left-right, right-left, top-bottom and bottom-top image
 * order.
 */
package com.valrador.sdsdk;

public class SDImageOrder {

    public final static int SDS3D_ORDER_LEFT_RIGHT = 0;
    public final static int SDS3D_ORDER_RIGHT_LEFT = 1;
    public final static int SDS3D_ORDER_TOP_BOTTOM = 2;
    public final static int SDS3D_ORDER_BOTTOM_TOP = 3; 

};
