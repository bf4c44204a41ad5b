package com.torvibex.GDI;

import static org.junit.Assert.assertFalse;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

/** StreamUtils on a stream that fails partway. */
public class FontsStreamsTest {

	@Test
	public void readFullyReportsAReadErrorAsIncomplete() {
		// Two bytes, then the stream fails.
		InputStream failing = new InputStream() {
			private int left = 2;

			public int read() throws IOException {
				if (left-- > 0)
					return 7;
				throw new IOException("read error");
			}
		};
		assertFalse(StreamUtils.readFully(new DataInputStream(failing), new byte[4]));
	}
}
