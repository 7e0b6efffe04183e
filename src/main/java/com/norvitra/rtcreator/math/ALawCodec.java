/*
 * Converts between linear PCM ints and 8-bit A-law bytes, one byte per sample. The encode and
 * decode methods each loop over their array and call a static per-sample converter. Encoding finds
 * the sample's segment with search over seg_end, then keeps four quantization bits. Decoding
 * rebuilds a linear value from the segment and quantization fields. For example, sample 0 encodes
 * to 0xD5, and 0xD5 decodes back to 8.
 */
package com.norvitra.rtcreator.math;

public class ALawCodec implements Codec
{
	// A-law constants
	private static final int SIGN_BIT = 0x80;
	private static final int QUANT_MASK = 0xf;
	private static final int SEG_SHIFT = 4;
	private static final int SEG_MASK = 0x70;
	private static short seg_end[] = { 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF, 0x1FFF, 0x3FFF, 0x7FFF };
    
    
	public byte[] encode(int[] data)
	{
		byte[] bytes = new byte[data.length];
		
		for (int i = 0; i < data.length; i++)
			bytes[i] = getALawFromLinear(data[i]);
		
		return bytes;
	}
	
	
	public int[] decode(byte data[])
	{
		int[] sdata = new int[data.length];
		
		for (int i = 0; i < sdata.length; i++)
			sdata[i] = getLinearFromALaw(data[i]);
		
		return sdata;
	}
	
	
	private static int getLinearFromALaw(byte a_val)
	{
		int t;
		int seg;
	
		a_val ^= 0x55;
	
		t = (a_val & QUANT_MASK) << 4;
		// Masking with SEG_MASK keeps bits 4 to 6, so seg is always between 0 and 7.
		seg = ((a_val >= 0 ? a_val : (a_val&0xFF)) & SEG_MASK) >> SEG_SHIFT;
		
		switch ( seg )
		{
		case 0:
			t += 8;
			break;
		case 1:
			t += 0x108;
			break;
		default:		// at least 2
			t += 0x108;
			// From segment 2 up, each segment doubles the value. For example, seg 3 with
			// quantization 0 gives 0x108 << 2 = 0x420.
			t <<= seg - 1;
			break;
		}
		
		return ((a_val & SIGN_BIT) != 0 ? t : -t);
	}

	
	private static byte getALawFromLinear(int pcm_val)	/* 2's complement (16-bit range) */
	{
		int mask;
		int seg;
		int aval;

		if (pcm_val >= 0)
			mask = 0xD5;    // sign (7th) bit = 1 
		else
		{
			mask = 0x55;	// sign bit = 0
			// Negative input becomes a magnitude less 8; for example, -100 becomes 92.
			pcm_val = -pcm_val - 8;
		}
	
		// Convert the scaled magnitude to segment number.
		seg = search(pcm_val, seg_end);
	
		// Combine the sign, segment, and quantization bits. 

		if (seg >= 8)		// out of range, return maximum value.
			return (byte)((0x7F) ^ mask);
		else
		{
			aval = seg << SEG_SHIFT;
			// Segments 0 and 1 share the same step, so both shift by 4.
			if (seg < 2)
				aval |= (pcm_val >> 4) & QUANT_MASK;
			else
				aval |= (pcm_val >> (seg + 3)) & QUANT_MASK;
			return (byte)(aval ^ mask);
		}
	}

	
	/**
	 * Returns the first index whose bound is at least val, for example 300 gives 1. A value above
	 * every bound gives table.length, which the caller clamps.
	 */
	private static int search(int val, short[] table)
	{
		for (int i = 0; i < table.length; i++)
			if (val <= table[i])
				return i;

		return table.length;
	}
}
