/*
 * Reads one MPEG-4 file from disk, parses it into a box tree, finds the box of type "meta" and
 * prints its type and then each direct child's type; it runs from main and asserts nothing.
 */
package com.norvitra.rtcreator.test;

import com.norvitra.common.IOUtils;
import com.norvitra.rtcreator.sound.mp4.Box;
import com.norvitra.rtcreator.sound.mp4.BoxFactory;
import com.norvitra.rtcreator.sound.mp4.BoxUtils;
import com.norvitra.rtcreator.sound.mp4.ContainerBox;

import java.io.IOException;
import java.util.ArrayList;

import junit.framework.TestCase;

public class BoxFactoryTest extends TestCase
{
	public static void main(String[] args) throws IOException {
		byte[] data = IOUtils.getFileContents("d://tests/air.mpeg");
		
		// The cast needs the found box to be a ContainerBox, or a ClassCastException is thrown.
		ContainerBox b = (ContainerBox) BoxUtils.searchBox(BoxFactory.parseMpeg(data), "meta");
		System.out.println(b.getType());
		for (Box box : (ArrayList<Box>) b.getChildren()) {
			System.out.println(box.getType());
		}
	}
}
