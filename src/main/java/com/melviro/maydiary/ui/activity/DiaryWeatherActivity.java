/*
 * Lets the user pick a weather icon, a mood face and a paper background for a diary entry, then
 * hands the choices back to the activity that launched it. onCreate reads the current names from
 * the launching Intent, rewrites their prefixes to a "moment_" form, highlights the matching
 * buttons and wires one shared click listener to every weather and face button. The fields
 * weatherName, faceName and paperName, plus the two selected-button references, are the state
 * shared by onCreate, the listeners and save. save turns the names back into the caller's prefixes
 * and returns them with RESULT_OK, while the back paths finish without a result.
 */
package com.melviro.maydiary.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melviro.maydiary.R;
import com.melviro.maydiary.adapter.DiaryPaperGridViewAdapter;
import com.melviro.maydiary.common.ImageNameUtil;
import com.melviro.maydiary.common.SystemHelper;
import com.umeng.analytics.MobclickAgent;

public class DiaryWeatherActivity extends BaseActivity
{
	 /**
	  * Weather button currently drawn with its "_select" image, or null when none is highlighted;
	  * the listener restores its plain image before highlighting another.
	  */
	 private Button selectWeatherButton;
	 private Button selectFaceButton;
	 /**
	  * Held in the "moment_weather<n>.png" form while the screen is open; save converts it back to
	  * the "write_" prefix.
	  */
	 private String weatherName = "";
	 private String faceName = "";
	 /**
	  * Kept without the ".png" extension so it can be compared with the names built from grid
	  * positions; empty means no paper is chosen.
	  */
	 public String paperName = "";
	 public GridView diaryPaperGridView;
	 public DiaryPaperGridViewAdapter diaryPaperGridViewAdapter;
	 
	 /**
	  * Shared by all seven weather buttons and all ten face buttons; the numeric tag picks the
	  * group and index. Example: tag 203 is above 200, so it is a face with index 3, drawn as
	  * "diary_face3_select", and faceName becomes "moment_mood3.png". Tag 105 is a weather with
	  * index 5, drawn as "look_weather5_select", giving "moment_weather5.png".
	  */
	 private OnClickListener listener = new OnClickListener() {
			
		 @Override
		 public void onClick(View v) {
			 Button sButton = (Button)v;
			 // onCreate stores each tag as an Integer, so toString then parseInt recovers the
			 // number.
			 int bid = Integer.parseInt(sButton.getTag().toString());
			 if(bid > 200)
			 {		
				 // Null until a face has been chosen. Tapping the already selected face resets it
				 // and then highlights it again, so a face cannot be deselected here, unlike a
				 // paper.
				 if(selectFaceButton != null)
				 {
					 int oldId = Integer.parseInt(selectFaceButton.getTag().toString());
					 int oldImageId = oldId - 200;
					 // The plain drawable name is rebuilt from the old tag, for example tag 207
					 // gives "diary_face7".
					 int oldiid = ImageNameUtil.getDrawableId("com.melviro.maydiary", "diary_face" + oldImageId);
					 selectFaceButton.setBackgroundResource(oldiid);	
				 }
				 
				 int imageId = bid - 200;
				 int iid = ImageNameUtil.getDrawableId("com.melviro.maydiary", "diary_face" + imageId + "_select");
				 sButton.setBackgroundResource(iid);
				 selectFaceButton = sButton;	
				 faceName = "moment_mood" + imageId + ".png";				 
			 }
			 else
			 {				 
				 // Same restore step for weather, with the offset 100 instead of 200, for example
				 // tag 102 gives "look_weather2".
				 if(selectWeatherButton != null)
				 {
					 int oldId = Integer.parseInt(selectWeatherButton.getTag().toString());
					 int oldImageId = oldId - 100;
					 int oldiid = ImageNameUtil.getDrawableId("com.melviro.maydiary", "look_weather" + oldImageId);
					 selectWeatherButton.setBackgroundResource(oldiid);
				 }
					 
				 int imageId = bid - 100;
				 int iid = ImageNameUtil.getDrawableId("com.melviro.maydiary", "look_weather" + imageId + "_select");
				 sButton.setBackgroundResource(iid);
				 selectWeatherButton = sButton;
				 weatherName = "moment_weather" + imageId + ".png";						 
			 }			
		 }
	 };
	 
	 @Override
	 protected void onCreate(Bundle savedInstanceState)
	 {
		 super.onCreate(savedInstanceState);
		 // Must run before setContentView, because window features cannot be requested once
		 // content is set.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.diary_weather);
			
		 TextView titleText = (TextView)findViewById(R.id.header_title_text);
		 titleText.setText(R.string.diary_weather_title);
		     
		 int imageId = SystemHelper.getHeaderImage();		 
		 ImageView headerImage = (ImageView)findViewById(R.id.header_bg_image);
		 headerImage.setBackgroundResource(imageId);
		     
		 int backId = SystemHelper.getbackImage();
		 Button backButton = (Button)findViewById(R.id.header_goback_button);
		 backButton.setBackgroundResource(backId);
		 backButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						goback();
					}
				});
			
		 int rightId = SystemHelper.getRightImage(1);
		 Button rightButton = (Button)findViewById(R.id.header_confirm_button);
		 rightButton.setBackgroundResource(rightId);
		 // The confirm button is the only path that returns the choices to the caller.
		 rightButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						save();
					}
				});
		 
		 // All three extras are required: getStringExtra returns null for a missing key, and the
		 // replace call would then throw a NullPointerException. Example: "write_weather2.png"
		 // becomes "moment_weather2.png", which the literal comparisons below match.
		 weatherName = getIntent().getStringExtra("weatherName").replace("write_", "moment_");
		 faceName = getIntent().getStringExtra("faceName").replace("diary_","moment_");	
		 // Strips the extension so the value matches the adapter's names, such as "two3".
		 paperName= getIntent().getStringExtra("paperName").replace(".png", "");
		 
		 //weather
		 Button weatherButton1 = (Button)findViewById(R.id.weather_button1);
		 // Weather tags run from 101 to 107 and the listener subtracts 100 to get the image index.
		 weatherButton1.setTag(101);
		 weatherButton1.setOnClickListener(listener);			
		 // Only a matching button gets the "_select" image and becomes selectWeatherButton. With
		 // no match, nothing is highlighted, selectWeatherButton stays null and weatherName keeps
		 // the incoming value.
		 if(weatherName.equals("moment_weather1.png"))
		 {
			 weatherButton1.setBackgroundResource(R.drawable.look_weather1_select);
			 selectWeatherButton = weatherButton1;
		 }
		 else
		 {
			 weatherButton1.setBackgroundResource(R.drawable.look_weather1);
		 }

		 Button weatherButton2 = (Button)findViewById(R.id.weather_button2);
		 weatherButton2.setTag(102);
		 weatherButton2.setOnClickListener(listener);			
		 if(weatherName.equals("moment_weather2.png"))
		 {
			 weatherButton2.setBackgroundResource(R.drawable.look_weather2_select);
			 selectWeatherButton = weatherButton2;
		 }
		 else
		 {
			 weatherButton2.setBackgroundResource(R.drawable.look_weather2);
		 }
			
		 Button weatherButton3 = (Button)findViewById(R.id.weather_button3);
		 weatherButton3.setTag(103);
		 weatherButton3.setOnClickListener(listener);			
		 if(weatherName.equals("moment_weather3.png"))
		 {
			 weatherButton3.setBackgroundResource(R.drawable.look_weather3_select);
			 selectWeatherButton = weatherButton3;
		 }
		 else
		 {
			 weatherButton3.setBackgroundResource(R.drawable.look_weather3);
		 }
			
		 Button weatherButton4 = (Button)findViewById(R.id.weather_button4);
		 weatherButton4.setTag(104);
		 weatherButton4.setOnClickListener(listener);			
		 if(weatherName.equals("moment_weather4.png"))
		 {
			 weatherButton4.setBackgroundResource(R.drawable.look_weather4_select);
		     selectWeatherButton = weatherButton4;
		 }
		 else
		 {
			 weatherButton4.setBackgroundResource(R.drawable.look_weather4);
		 }
			
		 Button weatherButton5 = (Button)findViewById(R.id.weather_button5);
		 weatherButton5.setTag(105);
		 weatherButton5.setOnClickListener(listener);			
		 if(weatherName.equals("moment_weather5.png"))
		 {
			 weatherButton5.setBackgroundResource(R.drawable.look_weather5_select);
			 selectWeatherButton = weatherButton5;
		 }
		 else
		 {
			 weatherButton5.setBackgroundResource(R.drawable.look_weather5);
		 }
			
		 Button weatherButton6 = (Button)findViewById(R.id.weather_button6);
		 weatherButton6.setTag(106);
		 weatherButton6.setOnClickListener(listener);
		 if(weatherName.equals("moment_weather6.png"))
		 {
			 weatherButton6.setBackgroundResource(R.drawable.look_weather6_select);
			 selectWeatherButton = weatherButton6;
		 }
		 else
		 {
			 weatherButton6.setBackgroundResource(R.drawable.look_weather6);
		 }
			
		 Button weatherButton7 = (Button)findViewById(R.id.weather_button7);
		 weatherButton7.setTag(107);			
		 weatherButton7.setOnClickListener(listener);			
		 if(weatherName.equals("moment_weather7.png"))
		 {
			 weatherButton7.setBackgroundResource(R.drawable.look_weather7_select);
			 selectWeatherButton = weatherButton7;
		 }
		 else
		 {
			 weatherButton7.setBackgroundResource(R.drawable.look_weather7);
		 }
			
		 //face
		 Button faceButton1 = (Button)findViewById(R.id.face_button1);
		 // Face tags run from 201 to 210 and the listener subtracts 200, so every face tag is
		 // above the 200 threshold it tests.
		 faceButton1.setTag(201);
		 faceButton1.setOnClickListener(listener);			
		 if(faceName.equals("moment_mood1.png"))
		 {
			 faceButton1.setBackgroundResource(R.drawable.diary_face1_select);
			 selectFaceButton = faceButton1;
		 }
		 else
		 {
			 faceButton1.setBackgroundResource(R.drawable.diary_face1);
		 }
			
		 Button faceButton2 = (Button)findViewById(R.id.face_button2);
		 faceButton2.setTag(202);
		 faceButton2.setOnClickListener(listener);			
		 if(faceName.equals("moment_mood2.png"))
		 {
			 faceButton2.setBackgroundResource(R.drawable.diary_face2_select);
			 selectFaceButton = faceButton2;
		 }
		 else
		 {
			 faceButton2.setBackgroundResource(R.drawable.diary_face2);
		 }
			
		 Button faceButton3 = (Button)findViewById(R.id.face_button3);
		 faceButton3.setTag(203);
		 faceButton3.setOnClickListener(listener);			
		 if(faceName.equals("moment_mood3.png"))
		 {
			 faceButton3.setBackgroundResource(R.drawable.diary_face3_select);
			 selectFaceButton = faceButton3;
		 }
		 else
		 {
			 faceButton3.setBackgroundResource(R.drawable.diary_face3);
		 }
			
		 Button faceButton4 = (Button)findViewById(R.id.face_button4);
		 faceButton4.setTag(204);
		 faceButton4.setOnClickListener(listener);			
		 if(faceName.equals("moment_mood4.png"))
		 {
			 faceButton4.setBackgroundResource(R.drawable.diary_face4_select);
			 selectFaceButton = faceButton4;
		 }
		 else
		 {
			 faceButton4.setBackgroundResource(R.drawable.diary_face4);
		 }
			
		 Button faceButton5 = (Button)findViewById(R.id.face_button5);
		 faceButton5.setTag(205);
		 faceButton5.setOnClickListener(listener);			
		 if(faceName.equals("moment_mood5.png"))
		 {
			 faceButton5.setBackgroundResource(R.drawable.diary_face5_select);
			 selectFaceButton = faceButton5;
		 }
		 else
		 {
			 faceButton5.setBackgroundResource(R.drawable.diary_face5);
		 }
			
		 Button faceButton6 = (Button)findViewById(R.id.face_button6);
		 faceButton6.setTag(206);
		 faceButton6.setOnClickListener(listener);			
		 if(faceName.equals("moment_mood6.png"))
		 {
			 faceButton6.setBackgroundResource(R.drawable.diary_face6_select);
			 selectFaceButton = faceButton6;
		 }
		 else
		 {
			 faceButton6.setBackgroundResource(R.drawable.diary_face6);
		 }

		 Button faceButton7 = (Button)findViewById(R.id.face_button7);
		 faceButton7.setTag(207);
		 faceButton7.setOnClickListener(listener);			
		 if(faceName.equals("moment_mood7.png"))
		 {
			 faceButton7.setBackgroundResource(R.drawable.diary_face7_select);
			 selectFaceButton = faceButton7;
		 }
		 else
		 {
			 faceButton7.setBackgroundResource(R.drawable.diary_face7);
		 }
			
		 Button faceButton8 = (Button)findViewById(R.id.face_button8);
		 faceButton8.setTag(208);
		 faceButton8.setOnClickListener(listener);			
		 if(faceName.equals("moment_mood8.png"))
		 {
			 faceButton8.setBackgroundResource(R.drawable.diary_face8_select);
			 selectFaceButton = faceButton8;
		 }
		 else
		 {
			 faceButton8.setBackgroundResource(R.drawable.diary_face8);
		 }
			
		 Button faceButton9 = (Button)findViewById(R.id.face_button9);
		 faceButton9.setTag(209);
		 faceButton9.setOnClickListener(listener);			
		 if(faceName.equals("moment_mood9.png"))
		 {
			 faceButton9.setBackgroundResource(R.drawable.diary_face9_select);
			 selectFaceButton = faceButton9;
		 }
		 else
		 {
		     faceButton9.setBackgroundResource(R.drawable.diary_face9);
		 }
			
		 Button faceButton10 = (Button)findViewById(R.id.face_button10);
		 faceButton10.setTag(210);
		 faceButton10.setOnClickListener(listener);			
		 if(faceName.equals("moment_mood10.png"))
		 {
			 faceButton10.setBackgroundResource(R.drawable.diary_face10_select);
			 selectFaceButton = faceButton10;
		 }
		 else
		 {
			 faceButton10.setBackgroundResource(R.drawable.diary_face10);
		 }
		 
		
		diaryPaperGridView = (GridView) findViewById(R.id.diary_paper_gridview);
		// The adapter receives the current paperName so it can highlight that cell when first
		// drawn.
		diaryPaperGridViewAdapter = new DiaryPaperGridViewAdapter(this,paperName);
		diaryPaperGridView.setAdapter(diaryPaperGridViewAdapter);
		diaryPaperGridView.setOnItemClickListener(new OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {						
    			
    			// Positions of 144 and above match no branch and leave pName empty, so the code
    			// below ends with an empty paperName either way, which clears the selection.
    			String pName = "";
    			// The grid is treated as eight blocks of 18 cells, each with its own prefix and a
    			// 1-based index. Example: position 20 falls in 18 to 35 and gives "two3"; position
    			// 107 gives "six18"; position 108 gives "women_face1".
    			if(position < 18)
				{
					pName = "one" + ( position + 1);
				}
				else if(position >= 18 && position < 36)
				{
					pName = "two" + (position - 17);
				}
				else if(position >= 36 && position < 54)
				{
					pName = "three" + (position - 35);
				}
				else if(position >= 54 && position < 72)
				{
					pName = "four" + (position - 53);
				}	
				else if(position >= 72 && position < 90)
				{
					pName = "five" + (position - 71);
				}
				else if(position >= 90 && position < 108)
				{
					pName = "six" + (position - 89);
				}
				else if(position >= 108 && position < 126)
				{
					pName = "women_face" + (position - 107);
				}
				else if(position >= 126 && position < 144)
				{
					pName = "man_face" + (position - 125);
				}
				
    			// tapping the selected paper again clears the selection
    			if(pName.equals(paperName))
    			{
    				paperName = "";    				
    			}
    			else
    			{
    				paperName = pName;        				
    			}      			
    			
    			// The adapter's highlight reads this field, so it must be updated before
    			// notifyDataSetChanged redraws the cells.
    			diaryPaperGridViewAdapter.selectPaperName = paperName;
    			diaryPaperGridViewAdapter.notifyDataSetChanged();
    		}
    	});
	 }
	 
	 /**
	  * Reverses the prefix rewrite from onCreate. For example, "moment_weather5.png" becomes
	  * "write_weather5.png" and "moment_mood3.png" becomes "diary_mood3.png". The caller receives
	  * these three extras with RESULT_OK.
	  */
	 public void save()
	 {
		 Intent intent = new Intent();
		 intent.putExtra("weatherName", weatherName.replace("moment_", "write_"));
		 intent.putExtra("faceName", faceName.replace("moment_", "diary_"));		
		 // An empty paper name is returned as an empty string, with no extension added.
		 if(! paperName.equals(""))
		 {			 
			 // Appends to the field itself rather than a copy, which is harmless only because the
			 // activity finishes on the next lines.
			 paperName += ".png";
		 }		 
		 intent.putExtra("paperName", paperName);
		 this.setResult(RESULT_OK, intent);
		 this.finish();
	 }
	 
	 /**
	  * Finishes without calling setResult, so the caller receives RESULT_CANCELED and keeps its
	  * earlier values.
	  */
	 private void goback()
	 {
		 this.finish();		
	 }
	 
	 @Override
		public boolean onOptionsItemSelected(MenuItem item) {			
		 switch(item.getItemId()){
			// The action-bar home item closes the screen the same way as the back button, with no
			// result set.
			case android.R.id.home:
				this.finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}			
	}
	 
	 @Override
	 public void onResume() 
	 {
		 super.onResume(); 
		 // Umeng analytics session tracking, paired with the onPause call below.
		 MobclickAgent.onResume(this);
	 }

	 @Override
	 public void onPause() 
	 {
		 super.onPause();
		 MobclickAgent.onPause(this);
	 }
}
