/*
 * Wraps java.util.zip's Deflater and Inflater so that a byte array is compressed in one call and
 * restored in another. Each call ends its coder before returning.
 */
package com.selverel.makeup.base.common;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Zlib compression of byte arrays (e.g. the pixels of undo states).
 */
public class CompressionUtils {

	public static byte[] deflate(byte[] raw) {
		final Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		// The capacity is only a starting guess; the stream grows as needed.
		final ByteArrayOutputStream out = new ByteArrayOutputStream(raw.length / 4 + 64);
		final byte[] buf = new byte[8192];
		while (!deflater.finished()) {
			// deflate fills buf and returns the byte count. The loop runs until the end marker
			// requested by finish has been written.
			out.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();
		return out.toByteArray();
	}

	/** The original bytes of deflate's output; corrupt data throws IllegalArgumentException. */
	public static byte[] inflate(byte[] compressed) {
		final Inflater inflater = new Inflater();
		inflater.setInput(compressed);
		final ByteArrayOutputStream out = new ByteArrayOutputStream(compressed.length * 4);
		final byte[] buf = new byte[8192];
		try {
			while (!inflater.finished()) {
				final int n = inflater.inflate(buf);
				// Zero output while the inflater wants more input or a preset dictionary means the
				// data stopped before its end. Without this check the loop would never finish.
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					throw new IllegalArgumentException("Truncated compressed data");
				}
				out.write(buf, 0, n);
			}
		} catch (DataFormatException e) {
			throw new IllegalArgumentException(e);
		} finally {
			inflater.end();
		}
		return out.toByteArray();
	}
}
