/*
 * Posted work that reapplies the ReportPickerLayout selection and then marks the layout as
 * touched.
 */
package com.raltatia.weathersignal;

final class ReportScrollRunnable implements Runnable {
	
	final ReportPickerLayout layout;
	
	ReportScrollRunnable(ReportPickerLayout layout) {
		this.layout = layout;
	}
	
	@Override
	public final void run() {
		layout.updateSelection();
		ReportPickerLayout.setTouched(this.layout);
	}
}
