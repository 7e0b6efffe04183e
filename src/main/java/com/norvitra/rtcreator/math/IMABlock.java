/*
 * Holds one IMA ADPCM block: a 16-bit initial sample passed through NumericUtils.revertBytes, a
 * step table index, a zero pad byte, and packed ADPCM data. read and write mirror this 4-byte
 * header. decode puts the initial sample in front of the samples decoded by IntelADPCMCodec.
 * encode stores the first sample, chooses the index from the first two samples, and encodes the
 * remaining length-1 samples.
 */
package com.norvitra.rtcreator.math;

import com.norvitra.common.NumericUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class IMABlock
{
	int initialSample;
	int stepTableIndex;
	byte[] data;


	public void read(DataInputStream in, int dataLength) throws IOException
	{
		initialSample = NumericUtils.revertBytes(in.readShort());
		stepTableIndex = in.readUnsignedByte();
		in.readUnsignedByte();

		// dataLength includes the 4 header bytes.
		data = new byte[dataLength-4];
		in.readFully(data);
	}

	public void write(DataOutputStream out) throws IOException
	{
		out.writeShort(NumericUtils.revertBytes((short)initialSample));
		out.writeByte(stepTableIndex);
		out.writeByte(0);
		out.write(data);
	}


	public int[] decode()
	{
		IntelADPCMCodec codec = new IntelADPCMCodec(initialSample, stepTableIndex);
		
		int[] block = codec.decode(data);
		int[] buff = new int[block.length+1];
		buff[0] = initialSample;
		System.arraycopy(block, 0, buff, 1, block.length);
		
		return buff;
	}

	public void encode(int[] data, int pos, int length)
	{
		// Save initial sample and find step table index
		initialSample = data[pos];
		// Requires length of at least 2, so that data[pos+1] exists.
		findStepTableIndex(initialSample, data[pos+1]);
		
		// Encode the rest of the block with ADPCM codec
		int[] block = new int[length-1];
		System.arraycopy(data, pos+1, block, 0, block.length);
		
		IntelADPCMCodec codec = new IntelADPCMCodec(initialSample, stepTableIndex);
		this.data = codec.encode(block);
	}


	/**
	 * Raises stepTableIndex to the first table step that is not below the absolute difference. For
	 * example, samples 100 and 40 give a difference of 60.
	 */
	public void findStepTableIndex(int sample1, int sample2)
	{
		int deltaAbs = sample2 - sample1;
		if (deltaAbs < 0)
			deltaAbs = -deltaAbs;
		
		if (deltaAbs > 0x7FFF)
			deltaAbs = 0x7FFF;
		
		int index = 0;
		while (IntelADPCMCodec.StepSizeTable[index] < deltaAbs)
		{
			index += 1;
			stepTableIndex = index;
		}
	}
}
