/*
 * Lets the user switch a daily reminder on or off and choose its time, keeping the choice both in
 * preferences and in the system alarm service. getData loads the saved flag, hour and minute into
 * a two-row list that the adapter displays. Tapping row 0 toggles the reminder, and tapping row 1
 * opens a time picker. Both paths rewrite the shared list, save to preferences, and cancel or
 * reschedule the repeating broadcast. Leaving the screen returns resultCode so the caller can tell
 * whether a row was tapped.
 */
package com.melviro.maydiary.ui.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.melviro.maydiary.R;
import com.melviro.maydiary.adapter.TixingListViewAdapter;
import com.melviro.maydiary.common.DateFormatHelper;
import com.melviro.maydiary.common.PreferencesUtils;
import com.melviro.maydiary.common.SystemHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TixingActivity extends BaseActivity {

    /**
     * Backing list shared with the adapter. Index 0 holds the on/off label ("是"/"否"), and index 1
     * holds the time, such as "20:00", or "无" while the reminder is off. Code changes it in place
     * and then calls notifyDataSetChanged.
     */
    private List<String> tixingList = new ArrayList<String>();
    private ListView listView;
    private TixingListViewAdapter tixingListViewAdapter;
    // 默认选项是开启的
    private String tixingFlag;
    private int tixingHour;// 提醒小时
    private int tixingMintue;// 提醒分钟

    /**
     * Stays 0 until any row is tapped, then becomes 10001, even when only the toast is shown.
     * goback and the home item both pass it to setResult.
     */
    private int resultCode = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must come after requestWindowFeature, because window features can no longer be requested
        // once content has been set.
        setContentView(R.layout.tixing);

        TextView title = (TextView) findViewById(R.id.header_title_text);
        title.setText(R.string.tixing_title);
        int imageId = SystemHelper.getHeaderImage();
        ImageView img = (ImageView) findViewById(R.id.header_bg_image);
        img.setBackgroundResource(imageId);

        int backId = SystemHelper.getbackImage();
        Button goBack = (Button) findViewById(R.id.header_goback_button);
        goBack.setBackgroundResource(backId);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goback();
            }
        });
        Button confirm = (Button) findViewById(R.id.header_confirm_button);
        confirm.setVisibility(View.GONE);

        // Fills tixingList before the adapter below is built on that same list, so the first draw
        // already shows both rows.
        getData();

        listView = (ListView) findViewById(R.id.tixing_listview);
        tixingListViewAdapter = new TixingListViewAdapter(this, android.R.layout.simple_expandable_list_item_1, tixingList);
        listView.setAdapter(tixingListViewAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClick(position);
            }
        });

    }

    /**
     * Turning the reminder off saves "N", blanks the time row and cancels the alarm. Turning it on
     * saves "Y", shows the kept hour and minute and schedules them. Row 1 only opens the picker
     * while the reminder is on, because the time is meaningless when it is off.
     */
    private void itemClick(int position) {
        resultCode = 10001;
        if (position == 0) {
            if (tixingFlag.equals("Y")) {
                PreferencesUtils.putString(TixingActivity.this, "tixingFlag", "N");
                tixingFlag = "N";
                tixingList.set(0, "否");
                tixingList.set(1, "无");
                cancelNotiction();
            } else {
                PreferencesUtils.putString(TixingActivity.this, "tixingFlag", "Y");
                tixingFlag = "Y";
                tixingList.set(0, "是");
                tixingList.set(1, tixingHour + ":" + getDispMintue());
                setNotiction();
            }
            tixingListViewAdapter.notifyDataSetChanged();
        } else if (position == 1) {
            if (tixingFlag.equals("Y")) {
                changeTime();
            } else {
                Toast.makeText(this, "请先开启提醒功能", Toast.LENGTH_SHORT).show();
            }
        }

    }

    private void changeTime() {
        // The final true selects 24-hour mode, which matches the 0-23 hour that is stored and
        // displayed.
        TimePickerDialog dpd = new TimePickerDialog(TixingActivity.this, timelistener, tixingHour, tixingMintue, true);
        dpd.show();
    }

    /**
     * 时间选择器
     */
    private TimePickerDialog.OnTimeSetListener timelistener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            tixingHour = hourOfDay;
            tixingMintue = minute;
            updateTime();
        }
    };

    /**
     * Saves the new time, then cancels before scheduling so that only the alarm for the new time
     * remains.
     */
    private void updateTime() {
        tixingList.set(1, tixingHour + ":" + getDispMintue());
        tixingListViewAdapter.notifyDataSetChanged();
        PreferencesUtils.putInt(TixingActivity.this, "tixingHour", tixingHour);
        PreferencesUtils.putInt(TixingActivity.this, "tixingMintue", tixingMintue);
        cancelNotiction();
        setNotiction();
    }

    /**
     * Only the minute is zero-padded. For example, hour 8 and minute 5 display as "8:05", and
     * minute 30 stays "30".
     */
    private String getDispMintue() {
        String disp;
        if (tixingMintue < 10) {
            disp = "0" + tixingMintue;
        } else {
            disp = tixingMintue + "";
        }
        return disp;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private void setNotiction() {
        Intent intent = new Intent("ELITOR_CLOCK");
        // The same action and request code 0 make this PendingIntent equal to the one built in
        // cancelNotiction, which is how a later cancel finds this alarm.
        PendingIntent pi = PendingIntent.getBroadcast(TixingActivity.this, 0, intent, 0);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);
        // Builds today's date at the chosen hour and minute, e.g. "2024-3-7 20:0"; if that moment
        // has already passed today, the first trigger is the same time tomorrow.
        Date date = DateFormatHelper.getYMDHMDate(year + "-" + month + "-" + day + " " + tixingHour + ":" + tixingMintue);
        cal.setTime(date);
        if (cal.getTimeInMillis() <= System.currentTimeMillis()) {
            cal.add(Calendar.DATE, 1);
        }
        // Repeats every 86,400,000 ms (one day) from the first trigger. RTC_WAKEUP uses wall-clock
        // time and wakes the device.
        am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 24 * 60 * 60 * 1000, pi);

    }

    private void cancelNotiction() {
        Intent intent = new Intent("ELITOR_CLOCK");
        // Rebuilt rather than stored, since any equal PendingIntent identifies the scheduled
        // alarm.
        PendingIntent pi = PendingIntent.getBroadcast(TixingActivity.this, 0, intent, 0);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
    }

    private void getData() {
        // With nothing saved, the reminder is on at 20:00. Any stored flag other than "Y" counts
        // as off and is normalised to "N".
        tixingFlag = PreferencesUtils.getString(this, "tixingFlag", "Y");
        tixingHour = PreferencesUtils.getInt(this, "tixingHour", 20);
        tixingMintue = PreferencesUtils.getInt(this, "tixingMintue", 0);

        if (tixingFlag.equals("Y")) {
            tixingFlag = "Y";
            tixingList.add("是");
            tixingList.add(tixingHour + ":" + getDispMintue());
        } else {
            tixingFlag = "N";
            tixingList.add("否");
            tixingList.add("无");

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * No result is set before any tap, so resultCode 0 is returned and tells the caller nothing
     * changed.
     */
    private void goback() {
        setResult(resultCode);
        finish();
    }

    /**
     * The home item behaves exactly like the header back button.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(resultCode);
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public void onResume() {
        super.onResume();
        // Paired with onPause so the analytics agent can track time spent on this screen.
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
