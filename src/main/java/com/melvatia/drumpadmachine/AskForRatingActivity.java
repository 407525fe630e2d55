/*
 * Shows a question with three buttons made by one helper. Each button may store the "do_not_rate"
 * flag, may open the store page for this app's own package, and then closes the screen.
 */
package com.melvatia.drumpadmachine;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.music.dashicrt.R;

/**
 * Asks for a rating: rate opens the store page, never stops the asking (pref "do_not_rate"),
 * later just closes.
 */
public class AskForRatingActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(24, 24, 24, 24);
		TextView question = new TextView(this);
		question.setText(R.string.rate_question);
		root.addView(question);
		// The two flags make rate open the store, never only store the flag, and later do neither;
		// all three buttons finish the activity.
		addButton(root, R.string.rate, true, false);
		addButton(root, R.string.never, false, true);
		addButton(root, R.string.later, false, false);
		setContentView(root);
	}

	private void addButton(LinearLayout root, int textRes, final boolean openStore, final boolean doNotAsk) {
		Button button = new Button(this);
		button.setText(textRes);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is stored before the store page opens and before finish, and apply()
				// writes it in the background, so closing the screen does not lose it.
				if (doNotAsk) {
					getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("do_not_rate", true).apply();
				}
				if (openStore) {
					SignInState.openStorePage(AskForRatingActivity.this, getPackageName());
				}
				finish();
			}
		});
		root.addView(button);
	}
}
