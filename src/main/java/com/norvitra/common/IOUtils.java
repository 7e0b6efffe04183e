package com.norvitra.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers.
 */
public class IOUtils
{
	public static byte[] getFileContents(File file) throws IOException
	{
		FileInputStream in = new FileInputStream(file);
		try
		{
			byte[] result = new byte[(int) file.length()];
			int pos = 0;
			while (pos < result.length)
			{
				int read = in.read(result, pos, result.length - pos);
				if (read < 0)
				{
					throw new IOException("Unexpected end of " + file);
				}
				pos += read;
			}
			return result;
		}
		finally
		{
			in.close();
		}
	}

	public static void saveByteArrayContentsToFile(File file, byte[] data) throws IOException
	{
		FileOutputStream out = new FileOutputStream(file);
		try
		{
			out.write(data);
		}
		finally
		{
			out.close();
		}
	}
}
