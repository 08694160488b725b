/*
 * Lets the user pick an address for a moment from the located place name and any names typed here,
 * returning it as "addressName" with RESULT_OK. Choosing the address that is already selected
 * returns an empty name, which clears it. A background task looks up the place name and puts it
 * first in the list. Each change rebuilds the list's adapter from addressList.
 */
package com.melviro.maydiary.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melviro.maydiary.R;
import com.melviro.maydiary.adapter.AddressListViewAdapter;
import com.melviro.maydiary.common.LocationUtil;
import com.melviro.maydiary.common.SystemHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Address picker: the located place and the addresses typed here; tapping the checked one clears it.
 */
public class MomentAddressActivity extends BaseActivity {
	/**
	 * The currently selected address from the caller, made non-null so equals comparisons work.
	 */
	private String addressName;
	private ArrayList<String> addressList = new ArrayList<String>();
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.moment_address);

		((TextView) findViewById(R.id.header_title_text)).setText(R.string.custom_address_title);
		((ImageView) findViewById(R.id.header_bg_image)).setBackgroundResource(SystemHelper.getHeaderImage());
		Button backButton = (Button) findViewById(R.id.header_goback_button);
		backButton.setBackgroundResource(SystemHelper.getbackImage());
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.header_confirm_button).setVisibility(View.GONE);

		addressName = getIntent().getStringExtra("addressName");
		if (addressName == null) {
			addressName = "";
		}
		listView = (ListView) findViewById(R.id.moment_address_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = addressList.get(position);
				Intent intent = new Intent();
				// Example: with "Park" selected, tapping "Park" returns "", while tapping any
				// other name returns that name.
				intent.putExtra("addressName", name.equals(addressName) ? "" : name);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		showList();

		final EditText addressEdit = (EditText) findViewById(R.id.add_address_edittext);
		findViewById(R.id.add_address_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String name = addressEdit.getText().toString().trim();
				// Blank names and names already in the list are ignored.
				if (name.length() > 0 && !addressList.contains(name)) {
					addressList.add(name);
					addressEdit.setText("");
					showList();
				}
			}
		});

		new LocateTask().execute();
	}

	private void showList() {
		// A new adapter is built from a copy of the list each time, with the selected name so the
		// adapter can mark it.
		listView.setAdapter(new AddressListViewAdapter(addressList.toArray(new String[0]), this, addressName));
	}

	class LocateTask extends AsyncTask<Void, Integer, String> {
		@Override
		protected String doInBackground(Void... params) {
			// Runs the location lookup off the main thread.
			return LocationUtil.getCNBylocation(MomentAddressActivity.this);
		}

		@Override
		protected void onPostExecute(String name) {
			// The located name is skipped when it is empty or already typed; otherwise it goes to
			// the top.
			if (name != null && name.length() > 0 && !addressList.contains(name)) {
				addressList.add(0, name);
				showList();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
