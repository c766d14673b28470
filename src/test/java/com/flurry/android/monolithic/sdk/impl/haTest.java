package com.flurry.android.monolithic.sdk.impl;

import static org.junit.Assert.*;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** The analytics store step writes its key, then records its time. */
public class haTest {
	@Test
	public void writesTheKeyThenRecordsItsTime() throws Exception {
		gz store = new gz();
		File f = File.createTempFile("key", null);
		f.deleteOnExit();
		new ha(store, "key1", 42L).a(new fq(f));
		assertEquals("key1", new String(Files.readAllBytes(f.toPath()), "UTF-8"));
		assertEquals(Long.valueOf(42), store.timestamps.get("key1"));
		// a failed write skips the record and reaches the caller
		try {
			new ha(store, "key2", 43L).a(new fq(f.getParentFile()));
			fail();
		} catch (Exception e) {
			assertFalse(store.timestamps.containsKey("key2"));
		}
	}
}
