package com.lanredex.f1timingapp2013;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanredex.common.timing;

// Launcher of the F1 build: starts the common timing activity as F1, passing on the extras and
// flags it was started with (a notification's push_url), then finishes.
public class f1timing extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = new Intent(this, timing.class);
		if (getIntent().getExtras() != null)
			intent.putExtras(getIntent().getExtras());
		intent.addFlags(getIntent().getFlags());
		intent.putExtra("DEFAULTTEXT", "F1");
		intent.putExtra("FLURRYID", "YOUR_F1_FLURRY_ID");
		
		startActivity(intent);
		finish();
	}
}
