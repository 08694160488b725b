/*
 * Lets the user tick friends from the device's contact names and returns the ticked names.
 * onCreate builds nameList from a contacts query sorted by display name, plus the names pre-ticked
 * by the "friendName" extra. FriendAdapter draws each name, with a tick when it is in checkedList.
 * Tapping a row toggles its name in checkedList. The confirm button returns the ticked names in
 * nameList order, joined with ",".
 */
package com.melviro.maydiary.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melviro.maydiary.R;
import com.melviro.maydiary.common.SystemHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Friend picker over the contact names; the checked names go back joined with ",".
 */
public class MomentFriendActivity extends BaseActivity {
	/**
	 * Distinct, non-empty names in display order; list row positions index into it.
	 */
	private ArrayList<String> nameList = new ArrayList<String>();
	/**
	 * Names currently ticked. It may also hold entries, such as empty strings, that never appear
	 * in nameList.
	 */
	private ArrayList<String> checkedList = new ArrayList<String>();
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.moment_friend);

		((TextView) findViewById(R.id.header_title_text)).setText(R.string.custom_friend_title);
		((ImageView) findViewById(R.id.header_bg_image)).setBackgroundResource(SystemHelper.getHeaderImage());
		Button backButton = (Button) findViewById(R.id.header_goback_button);
		backButton.setBackgroundResource(SystemHelper.getbackImage());
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Button rightButton = (Button) findViewById(R.id.header_confirm_button);
		rightButton.setBackgroundResource(SystemHelper.getRightImage(1));
		rightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Walking nameList rather than checkedList returns names in list order and drops
				// any ticked entry that is not in the list. With contacts B, C and pre-ticked A,
				// B, confirm returns "B,A".
				ArrayList<String> names = new ArrayList<String>();
				for (String name : nameList) {
					if (checkedList.contains(name)) {
						names.add(name);
					}
				}
				Intent intent = new Intent();
				intent.putExtra("friendName", TextUtils.join(",", names));
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		String friendName = getIntent().getStringExtra("friendName");
		if (friendName != null && friendName.length() > 0) {
			// Example: "A,B" pre-ticks A and B.
			checkedList.addAll(Arrays.asList(friendName.split(",")));
		}
		// Only the display name column is read, sorted by that column. A null cursor leaves only
		// the pre-ticked names in the list.
		Cursor c = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts.DISPLAY_NAME }, null, null,
				ContactsContract.Contacts.DISPLAY_NAME);
		if (c != null) {
			while (c.moveToNext()) {
				addName(c.getString(0));
			}
			// The cursor can be closed once read, since the names have been copied into nameList.
			c.close();
		}
		// Pre-ticked names missing from the contacts are appended after them, so they stay visible
		// and can be unticked. Contacts B, C with ticked A, B give nameList B, C, A.
		for (String name : checkedList) {
			addName(name);
		}

		ListView listView = (ListView) findViewById(R.id.moment_friends_list);
		adapter = new FriendAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = nameList.get(position);
				// remove returns false when the name was not ticked, and the name is then added,
				// so each tap flips its state.
				if (!checkedList.remove(name)) {
					checkedList.add(name);
				}
				// Redraws the rows so the tick images follow checkedList.
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void addName(String name) {
		// Skips null, empty and duplicate names, so each name appears once.
		if (name != null && name.length() > 0 && !nameList.contains(name)) {
			nameList.add(name);
		}
	}

	class FriendAdapter extends BaseAdapter {
		public int getCount() {
			return nameList.size();
		}

		public Object getItem(int position) {
			return nameList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and only the text and tick visibility are reset for each
			// position.
			if (convertView == null) {
				convertView = LayoutInflater.from(MomentFriendActivity.this).inflate(R.layout.moment_friend_list_item,
						parent, false);
			}
			String name = nameList.get(position);
			((TextView) convertView.findViewById(R.id.moment_friend_name_text)).setText(name);
			((ImageView) convertView.findViewById(R.id.moment_friend_select_img))
					.setVisibility(checkedList.contains(name) ? View.VISIBLE : View.INVISIBLE);
			return convertView;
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
