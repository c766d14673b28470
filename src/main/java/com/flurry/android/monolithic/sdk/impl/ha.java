package com.flurry.android.monolithic.sdk.impl;

class ha implements fr {
   final /* synthetic */ gz c;
   final /* synthetic */ String a;
   final /* synthetic */ long b;

   ha(gz store, String key, long timestamp) {
      this.c = store;
      this.a = key;
      this.b = timestamp;
   }

   /**
    * The two calls run in this order; an exception from the first skips the second and propagates
    * to the caller.
    */
   @Override
   public void a(fq outputFile) throws Exception {
      gz.access$200(this.c, outputFile, this.a);
      this.c.a(this.a, Long.valueOf(this.b));
   }
}
