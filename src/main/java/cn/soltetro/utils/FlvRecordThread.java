/*
 * Plays back a recorded FLV file on its own thread by reading audio tags and queuing their
 * payloads for the playback engine. runTask checks that the file exists, skips a fixed 221-byte
 * prefix and parses the first audio tag to set the engine's audio mode, channel and sample fields,
 * then announces the mode through waitForHls and notifyHaveDataType. It then jumps ahead by the
 * seek fraction and, if it jumped, scans for a real tag boundary. After that it loops, turning
 * each audio tag into a SolteTro_ItemPayload for addItemPayload until stop is set or the data
 * ends. End of data calls RecordLastFrame, and read or parse failures call RecordError.
 */
package cn.soltetro.utils;

import cn.privilin.cloudfm.bean.SolteTro_ItemPayload;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FlvRecordThread extends DataSupportRecordFileThread
{
    /**
     * Reset to 0 at the start of each runTask and set to 1 once the first tag has been examined,
     * so the format parse happens once per run.
     */
    private int iInitAudioRecordFinish = 0;
    /**
     * Reports the inherited stop flag, which the read loop in runTask checks before every tag.
     */
    @Override
    public boolean isStop()
    {
        return stop;
    }

    /**
     * playbackEngine, seek and stop are used below but not declared here; they come from the base
     * class.
     */
    public FlvRecordThread(PlaybackEngine pEngine, PlayEngineData pPara)
    {
        super(pEngine, pPara);
    }


    /**
     * Thread entry point; all reading and queuing happens synchronously in runTask on this thread.
     */
    @Override
    public void run()
    {
        runTask();
    }

    private void runTask()
    {
        LogUtils.d("PlayEngineManager FlvRecordThread runTask");

        // Set only when seeking, so that after the jump the loop scans for a verified tag start
        // instead of trusting an arbitrary byte offset.
        boolean needFindFrame = false;

        File pListFile = new File(playbackEngine.m_record_FileFullPath);
        if (!pListFile.exists())
        {
            LogUtils.d("PlayEngineManager 不存在");
            RecordError(-3);
            return;
        }

        long startPos = 0;
        // seek is a fraction of the file length: for a 10,000,000-byte file and seek 0.25,
        // startPos is 2,500,000.
        if (seek > 0)
        {
            needFindFrame = true;
            startPos = (long) (pListFile.length() * seek);
        }

        LogUtils.d("PlayEngineManager 文件拖动距离 pos = " + startPos);

        playbackEngine.beginStartTime();

        FileInputStream fispara = null;
        try
        {
            String para;
            // Cleared at the start of every run so that values from an earlier run do not carry
            // into this parse.
            playbackEngine.AACTimeLastStamp = 0;
            iInitAudioRecordFinish = 0;
            fispara = new FileInputStream(pListFile);
            DataInputStream din = new DataInputStream(fispara);

            // 先找第一帧
            int audioFlag;

            // Skips a fixed 221-byte prefix so that the next byte is taken as the first tag's type
            // byte; a file that ends here counts as finished, not as an error.
            din.skip(221);

            audioFlag = din.read();
            if (audioFlag < 0)
            {
                RecordLastFrame();
                fispara.close();
                din.close();
                return;
            }

            if (iInitAudioRecordFinish == 0)
            {
                iInitAudioRecordFinish = 1;
                // Only a type byte of 8, the FLV audio tag type, triggers format detection; any
                // other value goes straight to the seek and read loop with the mode unchanged.
                if (audioFlag == 8)
                {
                    int metaLen;
                    int b;
                    String flvtype;

                    // The next three bytes are the tag's data size, big-endian; each byte is
                    // padded to two hex digits so that the concatenation parses correctly. Bytes
                    // 00 01 A0 give "0001a0", so metaLen is 416. A -1 from end of stream becomes
                    // "ffffffff", which makes Integer.valueOf throw NumberFormatException, caught
                    // below as error -6.
                    String hexb0 = Integer.toHexString(din.read());
                    while (hexb0.length() < 2)
                    {
                        hexb0 = "0" + hexb0;
                    }

                    String hexb1 = Integer.toHexString(din.read());
                    while (hexb1.length() < 2)
                    {
                        hexb1 = "0" + hexb1;
                    }

                    String hexb2 = Integer.toHexString(din.read());
                    while (hexb2.length() < 2)
                    {
                        hexb2 = "0" + hexb2;
                    }
                    String hexb = hexb0 + hexb1 + hexb2;

                    metaLen = Integer.valueOf(hexb, 16);

                    // The timestamp is three bytes plus an extension byte that becomes the most
                    // significant: bytes 00 01 F4 followed by 00 give "000001f4", which is 500.
                    hexb0 = Integer.toHexString(din.read());
                    while (hexb0.length() < 2)
                    {
                        hexb0 = "0" + hexb0;
                    }
                    hexb1 = Integer.toHexString(din.read());
                    while (hexb1.length() < 2)
                    {
                        hexb1 = "0" + hexb1;
                    }
                    hexb2 = Integer.toHexString(din.read());
                    while (hexb2.length() < 2)
                    {
                        hexb2 = "0" + hexb2;
                    }
                    String hexb3 = Integer.toHexString(din.read());
                    while (hexb3.length() < 2)
                    {
                        hexb3 = "0" + hexb3;
                    }
                    hexb = hexb3 + hexb0 + hexb1 + hexb2;
                    playbackEngine.timeLongStamp = Long.valueOf(hexb, 16);
                    // 跳过3个字节， stream id:
                    din.skip(3);
                    // b is the audio tag's first data byte; its binary form, padded to 8 bits, is
                    // split into the codec nibble and the rate, size and channel bits.
                    b = din.read();
                    LogUtils.d("PlayEngineManager 开始读取一帧  metaLen" + metaLen + "iInitAudioRecordFinish：" + iInitAudioRecordFinish);

                    para = Integer.toBinaryString(b);
                    while (para.length() < 8)
                    {
                        para = "0" + para;
                    }
                    // The high four bits pick the codec: "1010" (AAC) sets mode 1001 and "0010"
                    // sets mode 1000; any other codec ends playback as if the file were exhausted.
                    flvtype = para.substring(0, 4);
                    if (flvtype.equals("0010") || flvtype.equals("1010"))
                    {
                    }
                    else
                    {
                        RecordLastFrame();
                        fispara.close();
                        din.close();
                        return;
                    }

                    if (flvtype.equals("0010"))
                    {
                        playbackEngine.m_audioMode = 1000;
                    }
                    if (flvtype.equals("1010"))
                    {
                        playbackEngine.m_audioMode = 1001;
                    }
                    LogUtils.d("PlayEngineManager FlvRecordThread flvtype " + flvtype);

                    // For AAC the next byte is the packet type, and the two after it are read as
                    // 16 bits: bits 5-8 hold the sample-rate index and bits 9-12 the channel
                    // count. Bytes 0x12 0x10 give "0001001000010000", so the index is 4 and the
                    // channel count is 2.
                    if (playbackEngine.m_audioMode == 1001)
                    {
                        int intsample_index;
                        b = din.read();
                        int firstbyte = b;
                        String aacSeq1 = Integer.toBinaryString(din.read());
                        while (aacSeq1.length() < 8)
                        {
                            aacSeq1 = "0" + aacSeq1;
                        }
                        String aacSeq2 = Integer.toBinaryString(din.read());
                        while (aacSeq2.length() < 8)
                        {
                            aacSeq2 = "0" + aacSeq2;
                        }
                        String aacSeq = aacSeq1 + aacSeq2;
                        String sample_index = aacSeq.substring(5, 9);
                        intsample_index = Integer.valueOf(sample_index, 2);

                        String aacchannel = aacSeq.substring(9, 13);
                        playbackEngine.nChannels = Integer.valueOf(aacchannel, 2);
                        // The parsed index and channel count are kept only when the packet type is
                        // 0, the format info frame; for a data frame they are replaced with 1
                        // channel and index 7.
                        if (firstbyte == 0)
                        {
                            // AAC的格式信息帧
                            playbackEngine.aacSample_Index = intsample_index;
                        }
                        else
                        {
                            // AAC的数据帧
                            playbackEngine.nChannels = 1;
                            playbackEngine.aacSample_Index = 7;
                        }
                        playbackEngine.nChannels_decoder = playbackEngine.nChannels;

                        // Four data bytes have been read, so skipping 4 and then metaLen - 4 moves
                        // past the rest of the data and the 4-byte trailing tag size, leaving the
                        // stream on the next tag's type byte.
                        din.skip(4);
                        if (metaLen - 4 > 0)
                        {
                            din.skip(metaLen - 4);
                        }
                    }
                    else if (playbackEngine.m_audioMode == 1000)
                    {
                        // Bits 4-5 give the sample rate; the case labels spell those two bits as
                        // digits, so "10" matches 10 and "11" matches 11. A value matching no case
                        // leaves nSamplesPerSec unchanged.
                        switch (CommUtils.convert2int(para.substring(4, 6)))
                        {
                            case 0:
                                playbackEngine.nSamplesPerSec = 32000;
                                break;
                            case 1:
                                playbackEngine.nSamplesPerSec = 48000;
                                break;
                            case 10:
                                playbackEngine.nSamplesPerSec = 22050;
                                break;
                            case 11:
                                playbackEngine.nSamplesPerSec = 44100;
                                break;
                        }

                        // Bit 6 selects 8 or 16 bits per sample, and bit 7 selects mono or stereo.
                        if (CommUtils.convert2int(para.substring(6, 7)) == 0)
                        {
                            playbackEngine.wBitsPerSample = 8;
                        }
                        else
                        {
                            playbackEngine.wBitsPerSample = 16;
                        }
                        if (CommUtils.convert2int(para.substring(7, 8)) == 0)
                        {
                            playbackEngine.nChannels = 1;
                        }
                        else
                        {
                            playbackEngine.nChannels = 2;
                        }
                        // One data byte has been read, so metaLen - 1 skips the rest of the data,
                        // and the added 4 skips the trailing size, reaching the next tag.
                        din.skip(metaLen - 1 + 4);

                    }
                    playbackEngine.waitForHls(1);
                    notifyHaveDataType(playbackEngine.m_audioMode);
                }
            }

            // This jump comes after the first tag has been consumed, so it counts from the second
            // tag's position, not from the start of the file.
            if (startPos > 0)
            {
                din.skip(startPos);
            }

            // Each pass reads one type byte; a byte other than 8 is dropped and the next byte is
            // tried, so only audio tags are acted on.
            while (!stop)
            {
                audioFlag = din.read();
                if (audioFlag < 0)
                {
                    // 已经没有数据
                    RecordLastFrame();
                    break;
                }

                // Resync after a seek: each byte of 8 is treated as a possible tag, and its size
                // and timestamp are read, its data skipped and its trailing 4-byte tag size
                // checked. A true tag has trailer = size + 11, the tag header length, so size 416
                // needs 427. Sizes over 1000 are rejected at once. Bytes consumed by a failed
                // check are not scanned again.
                if (needFindFrame)
                {
                    if (audioFlag == 8)
                    {
                        String hexb0 = Integer.toHexString(din.read());
                        while (hexb0.length() < 2)
                        {
                            hexb0 = "0" + hexb0;
                        }

                        String hexb1 = Integer.toHexString(din.read());
                        while (hexb1.length() < 2)
                        {
                            hexb1 = "0" + hexb1;
                        }

                        String hexb2 = Integer.toHexString(din.read());
                        while (hexb2.length() < 2)
                        {
                            hexb2 = "0" + hexb2;
                        }
                        String hexb = hexb0 + hexb1 + hexb2;

                        int metaLen = Integer.valueOf(hexb, 16);

                        LogUtils.d("PlayEngineManager 定位帧长度为 " + metaLen);

                        if (metaLen <= 1000)
                        {
                            hexb0 = Integer.toHexString(din.read());
                            while (hexb0.length() < 2)
                            {
                                hexb0 = "0" + hexb0;
                            }
                            hexb1 = Integer.toHexString(din.read());
                            while (hexb1.length() < 2)
                            {
                                hexb1 = "0" + hexb1;
                            }
                            hexb2 = Integer.toHexString(din.read());
                            while (hexb2.length() < 2)
                            {
                                hexb2 = "0" + hexb2;
                            }
                            String hexb3 = Integer.toHexString(din.read());
                            while (hexb3.length() < 2)
                            {
                                hexb3 = "0" + hexb3;
                            }

                            hexb = hexb3 + hexb0 + hexb1 + hexb2;
                            playbackEngine.timeLongStamp = Long.valueOf(hexb, 16);

                            // 跳过3个字节， stream id:
                            din.skip(3);
                            din.skip(metaLen);

                            hexb0 = Integer.toHexString(din.read());
                            while (hexb0.length() < 2)
                            {
                                hexb0 = "0" + hexb0;
                            }

                            hexb1 = Integer.toHexString(din.read());
                            while (hexb1.length() < 2)
                            {
                                hexb1 = "0" + hexb1;
                            }

                            hexb2 = Integer.toHexString(din.read());
                            while (hexb2.length() < 2)
                            {
                                hexb2 = "0" + hexb2;
                            }

                            hexb3 = Integer.toHexString(din.read());
                            while (hexb3.length() < 2)
                            {
                                hexb3 = "0" + hexb3;
                            }
                            hexb = hexb0 + hexb1 + hexb2 + hexb3;

                            // A malformed trailer, such as one containing a -1 read at end of
                            // stream, leaves realFrame at 0, which never matches because metaLen +
                            // 11 is at least 11.
                            int realFrame = 0;
                            try
                            {
                                realFrame = Integer.valueOf(hexb, 16);
                            }
                            catch (Exception e)
                            {
                            }

                            LogUtils.d("PlayEngineManager 最后4位帧长度为 realFrame" + realFrame);
                            // 如果结果帧长度一致
                            if (realFrame == metaLen + 11)
                            {
                                needFindFrame = false;
                            }
                        }
                    }
                    // After a match the stream already sits on the next tag's type byte, so normal
                    // reading resumes there on the next pass.
                    continue;
                }

                // Normal tag: size and timestamp are decoded as in the first-tag parse, then the
                // stream id and the audio header byte are skipped and the remaining metaLen - 1
                // bytes form the frame.
                if (audioFlag == 8)
                {
                    int metaLen;

                    String hexb0 = Integer.toHexString(din.read());
                    while (hexb0.length() < 2)
                    {
                        hexb0 = "0" + hexb0;
                    }

                    String hexb1 = Integer.toHexString(din.read());
                    while (hexb1.length() < 2)
                    {
                        hexb1 = "0" + hexb1;
                    }

                    String hexb2 = Integer.toHexString(din.read());
                    while (hexb2.length() < 2)
                    {
                        hexb2 = "0" + hexb2;
                    }
                    String hexb = hexb0 + hexb1 + hexb2;

                    metaLen = Integer.valueOf(hexb, 16);

                    hexb0 = Integer.toHexString(din.read());
                    while (hexb0.length() < 2)
                    {
                        hexb0 = "0" + hexb0;
                    }
                    hexb1 = Integer.toHexString(din.read());
                    while (hexb1.length() < 2)
                    {
                        hexb1 = "0" + hexb1;
                    }
                    hexb2 = Integer.toHexString(din.read());
                    while (hexb2.length() < 2)
                    {
                        hexb2 = "0" + hexb2;
                    }
                    String hexb3 = Integer.toHexString(din.read());
                    while (hexb3.length() < 2)
                    {
                        hexb3 = "0" + hexb3;
                    }
                    hexb = hexb3 + hexb0 + hexb1 + hexb2;
                    playbackEngine.timeLongStamp = Long.valueOf(hexb, 16);

                    // 跳过3个字节， stream id:
                    din.skip(3);

                    // 跳过音频标签头字节
                    din.read();

                    byte[] frame = new byte[metaLen - 1];
                    // A short read means the file ended in the middle of a tag; it is reported the
                    // same way as a clean end.
                    if (din.read(frame) < frame.length)
                    {
                        // 已经没有数据
                        RecordLastFrame();
                        break;
                    }

                    // AAC frames carry the tag's own timestamp, while frames in mode 1000 carry
                    // the fixed value 26 instead.
                    if (playbackEngine.m_audioMode == 1001)
                    {
                        SolteTro_ItemPayload itemPay = new SolteTro_ItemPayload();
                        itemPay.data = frame;
                        itemPay.timeStamp = playbackEngine.timeLongStamp;
                        itemPay.errorcode = 0;
                        itemPay.lastBlock = false;
                        // lastBlock is an estimate: when fewer bytes remain than this tag's size,
                        // the frame is marked as the final one.
                        if (din.available() < metaLen)
                        {
                            itemPay.lastBlock = true;
                        }
                        addItemPayload(itemPay);
                    }
                    if (playbackEngine.m_audioMode == 1000)
                    {
                        SolteTro_ItemPayload itemPay = new SolteTro_ItemPayload();
                        itemPay.data = frame;
                        itemPay.timeStamp = 26;
                        itemPay.errorcode = 0;
                        itemPay.lastBlock = false;
                        if (din.available() < metaLen)
                        {
                            itemPay.lastBlock = true;
                        }
                        addItemPayload(itemPay);
                    }
                    // Skips the trailing 4-byte tag size so that the next read lands on the next
                    // tag's type byte.
                    din.skip(4);
                }
            }

            fispara.close();
            din.close();
        }
        catch (IOException e)
        {
            // Read failures and hex parse failures both report -6; the finally block closes the
            // file stream in every case, including after the early returns.
            RecordError(-6);
            LogUtils.PST(e);
            LogUtils.DebugLog("PlayEngineManager e" + e);
        }
        catch (NumberFormatException e)
        {
            RecordError(-6);
            LogUtils.DebugLog("PlayEngineManager e" + e);
        }
        finally
        {
            // Closing a FileInputStream that is already closed has no effect, and any failure
            // while closing is ignored.
            if (fispara != null)
            {
                try
                {
                    fispara.close();
                }
                catch (IOException ignored)
                {
                }
            }
        }

        LogUtils.DebugLog("PlayEngineManager FlvRecordThread End");
    }
}
