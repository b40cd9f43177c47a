/*
 * Lets the user choose English or Spanish: the tapped button sets the JVM default locale,
 * Common.initializeLanguageURL is called with that locale in effect, and the screen closes.
 */
package com.cytario.paloaltoinspectionrequest;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.Locale;

public class ActivityLanguage extends Activity
{
	private Button buttonEnglish, buttonSpanish;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language);
		initialization();
	}

	
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			// The view is compared by identity, so any view other than the English button picks
			// Spanish, and only these two buttons are registered.
			Locale.setDefault(v == buttonEnglish ? Locale.ENGLISH : new Locale("es"));
			Common.initializeLanguageURL();
			finish();
		}
	};
	
	
	private void initialization()
	{
		buttonEnglish = (Button) findViewById(R.id.buttonEnglish);
		buttonEnglish.setOnClickListener(clickListener);
		buttonSpanish = (Button) findViewById(R.id.buttonSpanish);
		buttonSpanish.setOnClickListener(clickListener);
	}
}
