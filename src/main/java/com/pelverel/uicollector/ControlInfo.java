/*
 * Holds one UI control's instance id, texts and rectangle, filled by Gson from the snapshot JSON;
 * toString prints every field for debug logging.
 */
package com.pelverel.uicollector;

	public class ControlInfo {
		public int instanceId;
		public String name;
		public String text;
		public String showText;
		/**
		 * UICollectorBridge.getAbsTop turns this into screenHeight - (top + height).
		 */
		public int top;
		public int left;
		public int width;
		public int height;
		
		//重写toString方法
		@Override
		public String toString() {
			return "instanceId: " + this.instanceId
					+ ", name: " + this.name 
					+ ", text: " + this.text 
					+ ", showText: " + this.showText 
					+ ", top: " + this.top 
					+ ", left: " + this.left 
					+ ", width: " + this.width 
					+ ", height: " + this.height; 
		}
}
