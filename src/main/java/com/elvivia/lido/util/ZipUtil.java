/*
 * Picks a decompressor by checking the gzip magic bytes and otherwise reads the data as a zip
 * archive. It then copies the whole stream into a byte array in 4 KB chunks.
 */
package com.elvivia.lido.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

/**
 * 解压服务器下发的数据：gzip数据，或zip包中的第一个文件(没有文件时为空)
 */
public class ZipUtil {

	public static byte[] unzip(byte[] data) throws IOException {
		InputStream in;
		if (data.length > 1 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b) {
			in = new GZIPInputStream(new ByteArrayInputStream(data));
		} else {
			ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(data));
			if (zin.getNextEntry() == null) {
				return new byte[0];
			}
			in = zin;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		// For a zip stream, read returns -1 at the end of the current entry, so only the first
		// file's bytes are collected.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toByteArray();
	}
}
