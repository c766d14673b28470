/*
 * Holds a gz store, a key and a timestamp; when called with an output file, it passes the file and
 * key to gz's static helper, then calls the store's a with key and timestamp, in that order.
 */
package com.flurry.android.monolithic.sdk.impl;

class ha implements fr {
   final gz store;
   final String key;
   final long timestamp;

   ha(gz store, String key, long timestamp) {
      this.store = store;
      this.key = key;
      this.timestamp = timestamp;
   }

   @Override
   public void a(fq outputFile) throws Exception {
      gz.access$200(this.store, outputFile, this.key);
      this.store.a(this.key, this.timestamp);
   }
}
