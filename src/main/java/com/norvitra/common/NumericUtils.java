package com.norvitra.common;

/**
 * Byte and number helpers for binary formats.
 */
public class NumericUtils
{
	/**
	 * Copies len bytes from pos; reading past the end throws ArrayIndexOutOfBoundsException.
	 */
	public static byte[] partOfArray(byte[] source, int pos, int len)
	{
		byte[] result = new byte[len];
		System.arraycopy(source, pos, result, 0, len);
		return result;
	}

	/**
	 * Copies the bytes from pos to the end.
	 */
	public static byte[] partOfArray(byte[] source, int pos)
	{
		return partOfArray(source, pos, source.length - pos);
	}

	public static int getPositiveFromByte(byte b)
	{
		return b & 0xFF;
	}

	public static int getMaximum(byte[] data)
	{
		int max = Integer.MIN_VALUE;
		for (int i = 0; i < data.length; i++)
		{
			max = Math.max(max, data[i]);
		}
		return max;
	}

	/**
	 * Swaps the two bytes of a 16-bit value (little-endian to big-endian and back).
	 */
	public static short revertBytes(short value)
	{
		return (short) (((value & 0xFF) << 8) | ((value >> 8) & 0xFF));
	}

	/**
	 * The count bits of b ending at highBit (bit 7 is the most significant), e.g.
	 * getNumber(b, 5, 4) gives bits 5 to 2.
	 */
	public static int getNumber(byte b, int highBit, int count)
	{
		return ((b & 0xFF) >> (highBit - count + 1)) & ((1 << count) - 1);
	}

	/**
	 * Reads unsigned big-endian bytes as one number.
	 */
	public static int getIntValue(byte[] bytes)
	{
		int result = 0;
		for (int i = 0; i < bytes.length; i++)
		{
			result = (result << 8) | (bytes[i] & 0xFF);
		}
		return result;
	}

	/**
	 * Four bytes, big-endian.
	 */
	public static byte[] intToBytes(int value)
	{
		return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
	}

	/**
	 * A reversed copy of the array.
	 */
	public static byte[] revertArray(byte[] data)
	{
		byte[] result = new byte[data.length];
		for (int i = 0; i < data.length; i++)
		{
			result[i] = data[data.length - 1 - i];
		}
		return result;
	}

	public static byte[] glueArrays(byte[] first, byte[] second)
	{
		byte[] result = new byte[first.length + second.length];
		System.arraycopy(first, 0, result, 0, first.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	/**
	 * True when pattern stands in source at offset.
	 */
	public static boolean arraysMatch(byte[] source, byte[] pattern, int offset)
	{
		for (int i = 0; i < pattern.length; i++)
		{
			if (source[offset + i] != pattern[i])
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Two upper-case hex digits per byte: {0x0C, 0xA1} gives "0CA1".
	 */
	public static String getHexFromBytes(byte[] bytes)
	{
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < bytes.length; i++)
		{
			result.append(Integer.toHexString(0x100 | (bytes[i] & 0xFF)).substring(1).toUpperCase());
		}
		return result.toString();
	}
}
