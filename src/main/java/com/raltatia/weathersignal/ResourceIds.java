/*
 * Declares an empty final class with no members.
 */
package com.raltatia.weathersignal;

public final class ResourceIds {

	
}
