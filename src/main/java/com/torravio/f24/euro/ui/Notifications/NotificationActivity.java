/*
 * Lets the user choose which notification events are enabled, either as global defaults (id 0) or
 * for one item of a given type. onCreate reads type and id from the intent, and initialize builds
 * a NotificationAdapter over a NotificationSettings. Two buttons change meaning as firstAction and
 * secondAction rotate through handleSelection, and row taps reach the activity through
 * selectDefault. Close and back write the mask out through applySettings; skip finishes without
 * saving, and both paths finish with RESULT_OK.
 */
package com.torravio.f24.euro.ui.Notifications;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.torravio.f24.euro.R;
import com.torravio.f24.euro.helpers.AppHelper;
import com.torravio.f24.euro.net.AppContext;
import com.torravio.f24.euro.ui.app.AppConstants;

public class NotificationActivity extends ListActivity implements OnClickListener {
	/**
	 * Zero means the global defaults; any other value is the item whose mask is edited.
	 */
	int itemId;
	int notificationType;

	Button closeButton;
	Button firstButton;
	Button secondButton;
	Button skipButton;

	// pending button actions: 0 selects all, 1 removes all, 2 restores the defaults
	int firstAction;
	int secondAction;

	NotificationAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Missing extras give type 0 and id 0, which is the global defaults screen.
		initialize(intent.getIntExtra("type", 0),
				intent.getIntExtra("id", 0),
				intent.getBooleanExtra("settingsMatch", false));
	}

	public void initialize(int type, int id, boolean settingsMatch) {
		notificationType = type;
		itemId = id;

		setContentView(R.layout.notifications);

		final ListView listView = (ListView) findViewById(android.R.id.list);
		closeButton = (Button) findViewById(R.id.close);
		firstButton = (Button) findViewById(R.id.button1);
		secondButton = (Button) findViewById(R.id.button2);
		skipButton = (Button) findViewById(R.id.skip);

		closeButton.setOnClickListener(this);
		firstButton.setOnClickListener(this);
		secondButton.setOnClickListener(this);
		skipButton.setOnClickListener(this);
		// Safe before the adapter exists, since it only touches the buttons and action fields.
		resetButtonState();

		// The adapter is built once, so a repeated initialize keeps the existing settings.
		if (adapter == null) {
			if (id == 0)
				adapter = new NotificationAdapter(this, getLayoutInflater(), type);
			else
				adapter = new NotificationAdapter(this, getLayoutInflater(), type, id);

			setListAdapter(adapter);
			listView.setOnItemClickListener(adapter);
		}
	}

	public void applySettings() {
		// Global defaults go to the preference under settingKeys[4]; a per-item type other than 0,
		// 1 or 2 saves nothing.
		if (itemId == 0) { 
			AppHelper.putPrefInt(AppConstants.SettingKeys.settingKeys[4], 
					adapter.settings.getEnabledMask());
		}
		else {
			switch (notificationType)
			{
			case 0:
				AppContext.getInstance().getStartManager().setMatchNotifications(itemId, adapter.settings.getEnabledMask());
				break;
			case 1:
				AppContext.getInstance().getStartManager().setTeamNotifications(itemId, adapter.settings.getEnabledMask());
				break;
			case 2:
				AppContext.getInstance().getStartManager().setCompetitionNotifications(itemId, adapter.settings.getEnabledMask());
				break;
			}
		}

	}

	public void finishWithResult() {
		// Returns the launching intent as the result data.
		setResult(Activity.RESULT_OK, getIntent());
		finish();
	}

	public void selectDefault() {
		// The adapter calls this after a row toggles, and any id other than 1 or 2 switches the
		// buttons to select all and set default.
		handleSelection(0);
	}

	public void resetButtonState() {
		firstAction = 1;
		secondAction = 0;

		firstButton.setText(R.string.notifications_events_remove_all);
		secondButton.setText(R.string.notifications_events_select_all);
	}

	// id 1 and 2 run the first or second button's action, any other id only resets the buttons
	void handleSelection(int id) {
		final int which;
		if (id == 1) which = firstAction;
		else if (id == 2) which = secondAction;
		else {
			firstButton.setText(R.string.notifications_events_select_all);
			secondButton.setText(R.string.notifications_events_set_default);
			firstAction = 0;
			secondAction = 2;
			adapter.notifyDataSetChanged();
			return;
		}

		// Trace for one item: starting at (1,0), pressing the second button enables all and moves
		// to (1,2); pressing it again runs updateForMatch and resets to (1,0).
		if (itemId != 0) {
			switch (which) {
			case 0:
				adapter.settings.enableAll();
				firstButton.setText(R.string.notifications_events_remove_all);
				secondButton.setText(R.string.notifications_events_set_default);
				firstAction = 1;
				secondAction = 2;
				break;
			case 1:
				adapter.settings.disableAll();
				firstButton.setText(R.string.notifications_events_select_all);
				secondButton.setText(R.string.notifications_events_set_default);
				firstAction = 0;
				secondAction = 2;
				break;
			case 2:
				adapter.settings.updateForMatch(notificationType, itemId);
				resetButtonState();
				break;

			}
		}
		else {
			// For the global defaults only actions 0 and 1 change anything, and the button texts
			// stay as they are.
			switch (which) {
			case 0:
				adapter.settings.enableAll();
				break;
			case 1:
				adapter.settings.disableAll();
				break;
			}
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back saves like close, and returning true consumes the key.
			applySettings();
			finishWithResult();
			super.onBackPressed();
			result = true;
		}
		else result = super.onKeyDown(keyCode, event);

		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.skip:
			// Leaves without applySettings, so edits made on this screen are not saved.
			finishWithResult();
			break;
		case R.id.close:
			applySettings();
			finishWithResult();
			break;
		case R.id.button1:
			handleSelection(1);
			break;
		case R.id.button2:
			handleSelection(2);
			break;
		}
	}

}
