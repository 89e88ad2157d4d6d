/*
 * Writes CSV to a buffered byte stream one field at a time: writeField adds a quoted field with a
 * trailing comma unless it is the last one, writeNewline ends the row, and close closes the
 * stream.
 */
package com.raltatia.weathersignal;

import java.io.BufferedOutputStream;
import java.io.IOException;

final class CsvRowWriter {
	final CsvExporter exporter;

	public CsvRowWriter(CsvExporter exporter, BufferedOutputStream stream) {
		this.exporter = exporter;
		this.stream = stream;
	}

	private BufferedOutputStream stream;

	public final void close() throws IOException {
		if (stream != null) {
			stream.close();
		}
	}

	public final void writeNewline() throws IOException {
		stream.write("\n".getBytes());
	}

	/**
	 * Write fieldVal to the RowWriter stream as a quoted field, its own quotes doubled.
	 */
	public final void writeField(String fieldVal, boolean isLast) throws IOException {
		// String.valueOf turns null into the text null; for example, a"b that is not last is
		// written as "a""b",.
		String field = new StringBuilder("\"").append(String.valueOf(fieldVal).replace("\"", "\"\"")).append("\"").append(isLast ? "" : ",").toString();
		stream.write(field.getBytes());
	}
}
