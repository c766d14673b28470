package com.flurry.android.monolithic.sdk.impl;

// Stand-in: a step of the analytics store that works on an output file.
interface fr {
	void a(fq outputFile) throws Exception;
}
