package app.game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads packed images from a resource.
 */

public final class ImageLoader {
	private static ImageLoader loader=new ImageLoader();
	private static GameMenuCanvas progress;

	/**
	 * This function reads image files from resource, and convert them
	 * to Image array.
	 */
	public static final Image[] loadImages(String aURL){
		// The layout is a little-endian UInt16 count, then count pairs of Int32 offset and length,
		// then the image bytes.
		DataInputStream dis=new DataInputStream(loader.getClass().getResourceAsStream(aURL));
		final int size=loader.readUInt16LE(dis);
		int imgSize=0;
		int availableCount=0;

		byte[] imgBin=new byte[0];
		int[] pos=new int[size],len=new int[size];
		Image[] list=new Image[size];

		// Read header list
		for(int i=0;i<size;i++){
			pos[i]=loader.readInt32(dis);
			len[i]=loader.readInt32(dis);
			// The data size is the sum of all lengths, so images must be packed back to back.
			imgSize+=len[i];
		}

		try{
			// Copy whole image
			imgBin=new byte[imgSize];

			while(availableCount<imgSize){
				imgBin[availableCount]=dis.readByte();
				// Progress is reported every 1024 bytes.
				if(progress!=null&&availableCount%1024==0) progress.onProgress(0, availableCount/imgSize*100);
				availableCount++;
			}
			dis.close();
		} catch (IOException e) {
			// Do nothing
		}
		for(int i=0;i<size;i++){
			// If reading stopped early, the unread part of imgBin is still zero.
			list[i]=Image.createImage(imgBin, pos[i], len[i]);
		}
		System.gc();
		return list;
	}
	//====Little-endian methods are from below====
	private int readInt32(DataInputStream dis){
		int result;

		result=readUInt16LE(dis);
		// The low half is read first: bytes 01 00 02 00 give 0x00020001.
		result+=readUInt16LE(dis)<<16;
		return result;
	}
	private int readUInt16LE(DataInputStream dis){
		int result=0;
		try {
			result+=(dis.readByte()&0xff);
			result+=(dis.readByte()&0xff)<<8;
		} catch (IOException e) {
			// On failure, the bytes read so far are returned.
			e.printStackTrace();
		}
		return result;
	}
	//====================Little-endian methods end here====

}
