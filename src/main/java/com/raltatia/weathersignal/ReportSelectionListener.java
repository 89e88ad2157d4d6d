/*
 * Declares an empty public interface with no methods.
 */
package com.raltatia.weathersignal;

public interface ReportSelectionListener {
	
}
