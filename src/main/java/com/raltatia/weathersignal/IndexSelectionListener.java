/*
 * A callback that receives the index of the chosen item.
 */
package com.raltatia.weathersignal;

public interface IndexSelectionListener {
	public void onSelected(int index);

}
