package cn.privilin.cloudfm.bean;

/**
 * One block of decoded 16-bit little-endian PCM handed from the decoder to PlayPcmThread.
 * sourceDataLen is the running count of encoded bytes consumed up to this block; the PCM thread
 * turns it into a play position.
 */
public class SolteTro_PcmBlock {
	public boolean lastBlock = false;
	public int sourceDataLen = 0;
	// PCM frames (samples per channel) in this block
	public int frames = 0;
	private byte[] pcm;
	private int len;

	public SolteTro_PcmBlock() {
	}

	public SolteTro_PcmBlock(byte[] pcm, int len) {
		this.pcm = pcm;
		this.len = len;
	}

	public byte[] getPcmBuf() {
		return pcm;
	}

	public int getLen() {
		return pcm == null ? 0 : len;
	}

	public void clearBuf() {
		pcm = null;
		len = 0;
	}
}
