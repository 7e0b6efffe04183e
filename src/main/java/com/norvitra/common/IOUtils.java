/*
 * Reads whole files into memory and writes byte arrays to files.
 */
package com.norvitra.common;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * File helpers.
 */
public class IOUtils
{
	public static byte[] getFileContents(File file) throws IOException
	{
		return Files.readAllBytes(file.toPath());
	}

	public static void saveByteArrayContentsToFile(File file, byte[] data) throws IOException
	{
		// Creates the file, or truncates an existing one first.
		Files.write(file.toPath(), data);
	}
}
