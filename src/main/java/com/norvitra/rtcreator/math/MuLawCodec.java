package com.norvitra.rtcreator.math;

public class MuLawCodec implements Codec
{
	// mu-law constants
	private static final int SIGN_BIT = 0x80;		// Sign bit for a mu-law byte. 
	private static final int QUANT_MASK = 0xf;		// Quantization field mask. 
	private static final int SEG_SHIFT = 4;			// Left shift for segment number. 
	private static final int SEG_MASK = 0x70;		// Segment field mask. 
	private static final int BIAS = 0x84;			// Bias for linear code. 
	private static short seg_end[] = { 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF, 0x1FFF, 0x3FFF, 0x7FFF };    
    
    
	public byte[] encode(int[] data)
	{
		byte[] bytes = new byte[data.length];
		
		for (int i = 0; i < data.length; i++)
			bytes[i] = getMuLawFromLinear(data[i]);
		
		return bytes;
	}
	
	
	public int[] decode(byte data[])
	{
		int[] sdata = new int[data.length];
		
		for (int i = 0; i < sdata.length; i++)
			sdata[i] = getLinearFromMuLaw(data[i]);
		
		return sdata;
	}
	
	
	private static int getLinearFromMuLaw(byte m_val)
	{
		// Mu-law bytes are stored inverted, so all bits are flipped before the fields are read.
		m_val = (byte)~m_val;
		int t = ((m_val & QUANT_MASK) << 3) + BIAS;
		
		int seg = ((m_val >= 0 ? m_val : (m_val&0xFF)) & SEG_MASK) >> SEG_SHIFT;
		t <<= seg;
		
		// The sign bit set after inversion means negative; BIAS is taken back out, so 0xFF decodes
		// to 0.
		return ((m_val & SIGN_BIT) != 0 ? (BIAS-t) : (t-BIAS));
	}

	
	private static byte getMuLawFromLinear(int pcm_val)	/* 2's complement (16-bit range) */
	{
		int mask;
		int seg;
		int uval;
	
		if (pcm_val < 0)
		{
			// The bias keeps every magnitude inside the shifted-segment formula; for example, 0
			// becomes 0x84, which encodes as segment 0, quantization 0, giving 0xFF.
			pcm_val = BIAS - pcm_val;
			mask = 0x7F;
		} 
		else
		{
			pcm_val += BIAS;
			mask = 0xFF;
		}
	
		// find out segment number
		seg = search(pcm_val, seg_end);
	
		// Combine the sign, segment, quantization bits.
		if (seg >= 8)		// out of range, return maximum value.
			return (byte)((0x7F) ^ mask);
		else
		{
			uval = (seg << SEG_SHIFT) | ((pcm_val >> (seg + 3)) & QUANT_MASK);
			return (byte)(uval ^ mask);
		}
	}

	
	private static int search(int val, short[] table)
	{
		for (int i = 0; i < table.length; i++)
			if (val <= table[i])
				return i;
		
		return table.length;
	}
}
