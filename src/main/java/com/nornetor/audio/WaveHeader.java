/*
 * Reads the header of a RIFF WAVE stream: the RIFF chunk, the fmt chunk fields, then chunks up to
 * the data chunk, whose size it records. Duration in milliseconds follows from format, sample rate
 * and data size through AudioMath. Stream errors are rethrown unchecked, so read and the stream
 * constructor declare no IOException.
 */
package com.nornetor.audio;

import java.io.DataInput;
import java.io.IOException;

public class WaveHeader {
	public String chunkId;
	public int chunkSize;
	public String format;
	public String subchunk1Id;
	public int subchunk1Size;
	public short audioFormat;
	public short channels;
	public int sampleRate;
	public int byteRate;
	public short blockAlign;
	public short bitsPerSample;
	public int dataSize;

	public WaveHeader() {
	}

	public WaveHeader(DataInput aStream) {
		read(aStream);
	}

	private String readString(DataInput aStream, int aLength) {
		try {
			StringBuffer string = new StringBuffer();
			for (int i = 0; i < aLength; i++) {
				int c = aStream.readUnsignedByte();
				// Zero bytes are dropped, so a padded identifier comes back shorter than four
				// characters.
				if (c != 0)
					string.append((char) c);
			}
			return string.toString();
		} catch (IOException e) {
			throw rethrowUnchecked(e);
		}
	}

	private String readFourCC(DataInput aStream) {
		return readString(aStream, 4);
	}

	public void read(DataInput aStream) {
		try {
			chunkId = readFourCC(aStream);
			chunkSize = aStream.readInt();
			format = readFourCC(aStream);
			subchunk1Id = readFourCC(aStream);
			subchunk1Size = aStream.readInt();
			audioFormat = aStream.readShort();
			channels = aStream.readShort();
			sampleRate = aStream.readInt();
			byteRate = aStream.readInt();
			blockAlign = aStream.readShort();
			bitsPerSample = aStream.readShort();
			// The fmt chunk's base fields take 16 bytes. Any extra format bytes are skipped so
			// that the next chunk header lines up.
			for (int i = 16; i < subchunk1Size; i++)
				aStream.readByte();

			// Chunks other than data are skipped whole by their declared size.
			while (dataSize == 0) {
				String subchunkId = readFourCC(aStream);
				int subchunkSize = aStream.readInt();
				if ("data".equals(subchunkId))
					dataSize = subchunkSize;
				else
					aStream.skipBytes(subchunkSize);
			}
		} catch (IOException e) {
			throw rethrowUnchecked(e);
		}
	}
	
	public int getFormatIndex() {
		return AudioMath.getFormatIndex(bitsPerSample, channels);
	}
	
	public int getDuration() {
		return AudioMath.getDurationMs(getFormatIndex(), sampleRate, dataSize);
	}

	// passes a checked stream exception on to the caller without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable aThrown) throws T {
		throw (T) aThrown;
	}
}
