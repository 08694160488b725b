/*
 * Builds a dialog for picking a date and time, seeded from and answered with "yyyy-MM-dd HH:mm"
 * text. The Builder holds the context, the MomentTimeListener and the starting value. create()
 * inflates the layout, fills the pickers and wires four buttons. Two tab buttons swap which picker
 * is visible and which one carries the selected background, and the dialog starts on the date
 * picker. The positive button sends the picked value and the negative button sends an empty
 * string, each through refreshActivity together with the dialog; create() itself neither shows nor
 * dismisses the dialog.
 */
package com.melviro.maydiary.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.melviro.maydiary.R;

@SuppressLint("InflateParams")
public class MomentTimeDialog extends Dialog {

    public MomentTimeDialog(Context context) {
        super(context);
    }

    public MomentTimeDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;        
        /**
         * Assigned in create() and read by the click handlers only when clicked, so after a second
         * create() on one Builder every handler reads the newer dialog's pickers.
         */
        DatePicker datePicker;
        TimePicker timePicker;
        MomentTimeListener mMyListener;
        /**
         * Expected as "yyyy-MM-dd HH:mm". It must not be null, since create() splits it
         * unconditionally.
         */
        private String currentYMDHM;
        public Builder(Context context,MomentTimeListener listener,String ymdhm) {
            this.context = context;
            this.mMyListener=listener;
            this.currentYMDHM=ymdhm;
        }
       
        public MomentTimeDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final MomentTimeDialog dialog = new MomentTimeDialog(context,R.style.TimeDialog);
            View layout = inflater.inflate(R.layout.moment_time_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(layout);
            
            datePicker=(DatePicker)layout.findViewById(R.id.datePicker);
            timePicker=(TimePicker)layout.findViewById(R.id.timePicker);
            // INVISIBLE, unlike GONE, keeps the hidden picker's layout space.
            timePicker.setVisibility(View.INVISIBLE);
            timePicker.setIs24HourView(true);
            
            // The pickers are seeded only when the text splits into a date part of three pieces
            // and a time part of two. Any other shape leaves the pickers untouched, while
            // non-numeric pieces throw NumberFormatException out of create().
            String[] datetime=currentYMDHM.split(" ");            
            if(datetime.length==2){
	            String[] ymd=datetime[0].split("-");
	            String[] hm=datetime[1].split(":");
	            if(ymd.length==3&&hm.length==2){
		             int year=Integer.parseInt(ymd[0]);
	            	 // DatePicker months run from 0 to 11, so "2024-05-01 08:30" seeds year 2024,
	            	 // month 4, day 1, hour 8 and minute 30.
	            	 int month=Integer.parseInt(ymd[1])-1;
	 	             int dayOfMonth=Integer.parseInt(ymd[2]);
		             
		             int hour=Integer.parseInt(hm[0]);
		             int minute=Integer.parseInt(hm[1]);
		             
	            	 datePicker.updateDate(year,month, dayOfMonth);
	                 timePicker.setCurrentHour(hour);
	                 timePicker.setCurrentMinute(minute);
	            }
            }

            // The date tab starts selected to match the date picker, which is the one left
            // visible.
            final Button datePickerButton=(Button) layout.findViewById(R.id.date_picker_button);
            datePickerButton.setBackgroundResource(R.drawable.time_select);
            final Button timePickerButton=(Button) layout.findViewById(R.id.time_picker_button);
            timePickerButton.setBackgroundResource(R.drawable.time_unselect);
            datePickerButton.setOnClickListener(new View.OnClickListener() {                
                @Override
                public void onClick(View v) {
                    datePickerButton.setBackgroundResource(R.drawable.time_select);
                    timePickerButton.setBackgroundResource(R.drawable.time_unselect);
                    datePicker.setVisibility(View.VISIBLE);
                    timePicker.setVisibility(View.INVISIBLE);                    
                }
            });
            
            timePickerButton.setOnClickListener(new View.OnClickListener() {                
                @Override
                public void onClick(View v) {
                    datePickerButton.setBackgroundResource(R.drawable.time_unselect);
                    timePickerButton.setBackgroundResource(R.drawable.time_select);
                    datePicker.setVisibility(View.INVISIBLE);
                    timePicker.setVisibility(View.VISIBLE); 
                }
            });
            
            layout.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {                
                @Override
                public void onClick(View v) {
                    
                     // Turns the 0-based month back into a 1-based one and zero-pads month, day,
                     // hour and minute to two digits, e.g. month 4, day 1 and 8:05 give
                     // "2024-05-01 08:05". The year is not padded.
                     String year=new StringBuilder().append(datePicker.getYear()).toString();
                     String month=(datePicker.getMonth()+1)<10?("0"+(datePicker.getMonth()+1)):((datePicker.getMonth()+1)+"");
                     String day=datePicker.getDayOfMonth()<10?("0"+datePicker.getDayOfMonth()):(datePicker.getDayOfMonth()+"");  
                     String hour=(timePicker.getCurrentHour()<10)?("0"+timePicker.getCurrentHour()):(timePicker.getCurrentHour()+"");
                     String minute=(timePicker.getCurrentMinute()<10)?("0"+timePicker.getCurrentMinute()):(timePicker.getCurrentMinute()+""); 
                     String currDate=year+"-"+month+"-"+day+" "+hour+":"+minute;
                     // Passes the dialog along without dismissing it here.
                     mMyListener.refreshActivity(currDate,dialog);
                }
            });
            
            layout.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {                
                @Override
                public void onClick(View v) {
                    // The empty string marks a cancel, so the listener can tell it apart from a
                    // picked value.
                    mMyListener.refreshActivity("",dialog);                    
                }
            });
            return dialog;
             
        }
    }
}
