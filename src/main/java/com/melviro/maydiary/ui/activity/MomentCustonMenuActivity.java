/*
 * Lets the user pick a custom menu for a moment from the menus stored in the local database for
 * this user. Tapping the selected menu returns empty name and image, which clears it; any other
 * menu returns its name and image with RESULT_OK. Long-pressing one of the user's own menus asks
 * before deleting it, and a new menu is added from the text field with an icon picked in a 32-cell
 * grid. menuList is shared with the adapter, and loadMenus refills it after each add or delete.
 */
package com.melviro.maydiary.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melviro.maydiary.R;
import com.melviro.maydiary.adapter.CustomMenuListViewAdapter;
import com.melviro.maydiary.common.ImageNameUtil;
import com.melviro.maydiary.common.SystemHelper;
import com.melviro.maydiary.db.DBManager;
import com.melviro.maydiary.db.entity.CustomMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Custom menu picker: choose a menu (the checked one clears it), add one with icon 1..32, long press deletes an own menu.
 */
public class MomentCustonMenuActivity extends BaseActivity {
	/**
	 * Icons are the drawables custom_menu1 to custom_menu32.
	 */
	private static final int ICON_COUNT = 32;
	private String menuName;
	private String userId;
	/**
	 * Starts at 1 to match the custom_menu1 background first put on the icon button.
	 */
	private int iconNumber = 1;
	private ArrayList<CustomMenu> menuList = new ArrayList<CustomMenu>();
	private CustomMenuListViewAdapter adapter;
	private DBManager dbManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.moment_custom_menu);

		((TextView) findViewById(R.id.header_title_text)).setText(R.string.custom_menu_title);
		((ImageView) findViewById(R.id.header_bg_image)).setBackgroundResource(SystemHelper.getHeaderImage());
		Button backButton = (Button) findViewById(R.id.header_goback_button);
		backButton.setBackgroundResource(SystemHelper.getbackImage());
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.header_confirm_button).setVisibility(View.GONE);

		menuName = getIntent().getStringExtra("menuName");
		if (menuName == null) {
			menuName = "";
		}
		userId = SystemHelper.getUserId(this);
		dbManager = new DBManager(this);

		ListView listView = (ListView) findViewById(R.id.custom_menu_list);
		// The adapter holds menuList itself, so loadMenus can clear and refill it in place.
		adapter = new CustomMenuListViewAdapter(menuList, this, menuName);
		listView.setAdapter(adapter);
		// Must run after the adapter is created, since loadMenus ends by notifying it.
		loadMenus();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CustomMenu menu = menuList.get(position);
				Intent intent = new Intent();
				if (menuName.equals(menu.menuName)) {
					intent.putExtra("menuName", "");
					intent.putExtra("menuImage", "");
				} else {
					intent.putExtra("menuName", menu.menuName);
					intent.putExtra("menuImage", menu.menuImage);
				}
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final CustomMenu menu = menuList.get(position);
				// Menus owned by other users cannot be deleted; returning false leaves the long
				// press unhandled.
				if (!userId.equals(menu.userId)) {
					return false;
				}
				new AlertDialog.Builder(MomentCustonMenuActivity.this).setTitle(menu.menuName)
						.setMessage("您确定要删除这个菜单吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Deletes by the local row id, then reloads so the row disappears.
								dbManager.deleteSceneById(String.valueOf(menu._id));
								loadMenus();
							}
						}).setNegativeButton("取消", null).show();
				return true;
			}
		});

		final Button iconButton = (Button) findViewById(R.id.select_custom_menu_button);
		iconButton.setBackgroundResource(R.drawable.custom_menu1);
		final GridView iconGrid = (GridView) findViewById(R.id.custom_menu_gridview);
		iconGrid.setAdapter(new IconAdapter());
		iconButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The icon button toggles the grid open and closed.
				iconGrid.setVisibility(iconGrid.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		iconGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Grid positions are zero-based: position 4 picks icon 5 and the drawable
				// custom_menu5.
				iconNumber = position + 1;
				iconButton.setBackgroundResource(iconId(iconNumber));
				iconGrid.setVisibility(View.GONE);
			}
		});

		final EditText menuEdit = (EditText) findViewById(R.id.menuEditText);
		findViewById(R.id.add_custom_menu_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String name = menuEdit.getText().toString().trim();
				if (name.length() > 0) {
					CustomMenu menu = new CustomMenu();
					menu.userId = userId;
					// Stored with a hyphen and extension, for example custom-menu5.png, while the
					// drawable looked up here is custom_menu5.
					menu.menuImage = "custom-menu" + iconNumber + ".png";
					menu.menuName = name;
					menu.remoteId = "0";
					menu.version = "0";
					menu.syncFlag = "0";
					menu.deleteFlag = "0";
					// The new menu is written to the database and then read back through loadMenus
					// rather than added to menuList directly.
					dbManager.addMenu(menu);
					menuEdit.setText("");
					loadMenus();
				}
			}
		});
	}

	private void loadMenus() {
		menuList.clear();
		menuList.addAll(dbManager.queryCustomMenu(userId));
		adapter.notifyDataSetChanged();
	}

	private static int iconId(int number) {
		return ImageNameUtil.getDrawableId("com.melviro.maydiary", "custom_menu" + number);
	}

	/**
	 * Always 32 cells; each cell's item is its position, and its image is the icon for position +
	 * 1.
	 */
	class IconAdapter extends BaseAdapter {
		public int getCount() {
			return ICON_COUNT;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MomentCustonMenuActivity.this).inflate(R.layout.custom_menu_grid_item,
						parent, false);
			}
			((ImageView) convertView.findViewById(R.id.custom_menu_grid_image)).setImageResource(iconId(position + 1));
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreate.
		dbManager.closeDB();
	}
}
