package cn.privilin.cloudfm.bean;

/**
 * One block of encoded audio on its way from a reader thread to the decoder: an ADTS frame without
 * its first six header bytes (HLS), an FLV audio tag body (recordings) or a slice of an MP3/AAC file
 * (HTTP Range or local file).
 */
public class SolteTro_ItemPayload {
	public byte[] data;
	public int errorcode = 0;
	public boolean lastBlock = false;
	// FLV tag time stamp (ms) or frame time; 0 when unknown
	public long timeStamp = 0;
	// total size of the file the block came from (file readers)
	public int rangeSize = 0;

	public int getLen() {
		return data == null ? 0 : data.length;
	}
}
