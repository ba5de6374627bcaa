/*
 * Stand-in for the maker's resource library, which is served nowhere: it reads the data shipped in
 * the MIDlet jar by id. Image id is /<id>.png, byte group id is /<id>.bin, and string id is line
 * <id> of /strings.txt (UTF-8).
 */
package com.ulysseo.mad;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Resources {

	private static String[] strings;

	private static String path(int id, String ending) {
		return new StringBuffer().append('/').append(id).append(ending).toString();
	}

	private static byte[] read(String name) {
		InputStream in = Resources.class.getResourceAsStream(name);
		if (in == null)
			throw new RuntimeException(new StringBuffer().append("No resource ").append(name).toString());
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public static byte[] loadBytes(int id) {
		return read(path(id, ".bin"));
	}

	public static Image loadImage(int id) {
		byte[] data = read(path(id, ".png"));
		return Image.createImage(data, 0, data.length);
	}

	public static String loadString(int id) {
		if (strings == null) {
			try {
				String text = new String(read("/strings.txt"), "UTF-8");
				Vector lines = new Vector();
				int start = 0;
				int end;
				while ((end = text.indexOf('\n', start)) != -1) {
					lines.addElement(text.substring(start, end));
					start = end + 1;
				}
				lines.addElement(text.substring(start));
				strings = new String[lines.size()];
				lines.copyInto(strings);
			} catch (IOException e) {
				throw new RuntimeException(e.toString());
			}
		}
		return strings[id];
	}
}
