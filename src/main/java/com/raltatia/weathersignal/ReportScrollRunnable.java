package com.raltatia.weathersignal;

final class ReportScrollRunnable implements Runnable {
	
	final ReportPickerLayout2 layout;
	
	ReportScrollRunnable(ReportPickerLayout2 layout) {
		this.layout = layout;
	}
	
	@Override
	public final void run() {
		// Updates the selection before notifying listeners.
		layout.updateSelection();
		ReportPickerLayout2.notifySelectionListeners(this.layout);
	}
}
