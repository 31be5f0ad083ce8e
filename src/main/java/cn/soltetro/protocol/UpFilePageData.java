package cn.soltetro.protocol;

import android.util.Base64;

import cn.soltetro.utils.CommUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;

/**
 * Request parameters of upFile (UpFilePage): callers put the local file path in phc and its
 * extension ("jpg", "mp3") in phe. The file is sent Base64-encoded as phc; a phc that names no
 * file is sent as it is.
 */
public class UpFilePageData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String phc = "";	// local file path (or ready Base64 data)
	public String phe = "";	// file extension

	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "phc", getFileContent());
		CommUtils.addParam(sb, "phe", phe);
		return sb.toString();
	}

	private String getFileContent() {
		if (phc == null) {
			return "";
		}
		File f = new File(phc);
		if (!f.isFile()) {
			return phc;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(f);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					// ignore
				}
			}
		}
	}
}
