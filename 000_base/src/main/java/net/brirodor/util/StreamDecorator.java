package net.brirodor.util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Decorates the stream of each file that a {@link MultiFileOutputStream} opens, e.g. to write a
 * file header or to wrap the stream.
 */
public interface StreamDecorator {
	/**
	 * Called once for each newly opened file before anything else is written to it.
	 * @param pOut the stream of the file; bytes written to it count toward the file size.
	 * @param pFile the opened file.
	 * @return the stream that the later bytes for this file are written to (<code>pOut</code> or a
	 * wrapper of it).
	 * @throws IOException if writing to the file failed.
	 */
	OutputStream decorate(OutputStream pOut, File pFile) throws IOException;
}
