package com.flurry.android.monolithic.sdk.impl;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

// Stand-in: the analytics store; writes keys to output files and keeps each key's timestamp.
class gz {
	final Map<String, Long> timestamps = new HashMap<String, Long>();

	// writes the key, UTF-8, to the output file
	static void access$200(gz store, fq file, String key) throws Exception {
		OutputStream out = new FileOutputStream(file.file);
		try {
			out.write(key.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	void a(String key, Long timestamp) {
		timestamps.put(key, timestamp);
	}
}
