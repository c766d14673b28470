package com.flurry.android.monolithic.sdk.impl;

import java.io.File;

// Stand-in: the analytics store's output file.
class fq {
	final File file;

	fq(File file) {
		this.file = file;
	}
}
