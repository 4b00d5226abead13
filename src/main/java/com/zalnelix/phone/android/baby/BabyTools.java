/*
 * Shows a grid of seven tool icons and opens the matching calculator activity when one is tapped.
 * onCreate builds one map per drawable in toolsImages, binds the maps to the grid through a
 * SimpleAdapter, and wires the back button. The click handler maps the tapped position to an
 * activity and first sends a named event with the cached user's uid. The back image and the
 * hardware back key both just finish this screen.
 */
package com.zalnelix.phone.android.baby;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.baby.bean.UserInfo;
import com.zalnelix.phone.android.baby.tools.BabyToolsBMI;
import com.zalnelix.phone.android.baby.tools.BabyToolsBloodType;
import com.zalnelix.phone.android.baby.tools.BabyToolsCycle;
import com.zalnelix.phone.android.baby.tools.BabyToolsHeigh;
import com.zalnelix.phone.android.baby.tools.BabyToolsPrWeight;
import com.zalnelix.phone.android.baby.tools.BabyToolsPredict;
import com.zalnelix.phone.android.baby.tools.BabyToolsProportion;
import com.zalnelix.phone.android.baby.util.GlobalCache;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class BabyTools extends Activity {
	private String TAG = "BabyTools";
	private UserInfo userinfo;
	private ImageView back_imageView;

	private ArrayList<HashMap<String, Object>> contents = null;
	/**
	 * Keys of each row map and the views they fill, matched by index: "img" goes to itemImage and
	 * "name" goes to itemText.
	 */
	private final String[] fields = { 
			"img", "name"
		};
		private final int[] rids = {
				R.id.itemImage, R.id.itemText
			}; 	

	/**
	 * Order matters because the click switch opens the tool with the same index. Position 0 (bmi)
	 * starts BabyToolsBMI and position 6 (waist) starts BabyToolsProportion, so adding or
	 * reordering an icon needs the same change in the switch.
	 */
	int[] toolsImages=new int[]{R.drawable.bmi,R.drawable.predict,R.drawable.blood,R.drawable.safe,R.drawable.heigh,R.drawable.bb,R.drawable.waist};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_tools);
			
		MobclickAgent.onEvent(this,"baby_tools");
		
		// Read once here; the click handler dereferences userinfo.uid, so the cache must already
		// hold a user when this screen opens.
		userinfo = GlobalCache.getInstance().getUserInfo();
		
		contents = new ArrayList<HashMap<String,Object>>();
		for(int i=0;i<toolsImages.length;i++){
			HashMap<String, Object> item = new HashMap<String, Object>();			
			// Only the image is stored, under the same key as fields[0], so the adapter can find
			// it.
			item.put("img",toolsImages[i]);	
			contents.add(item);
		}
		SimpleAdapter saImageItems = new SimpleAdapter(this, contents, R.layout.tools_item, fields, rids);
		
		initGridView(saImageItems);
		
		initButton();
	}
	
	private void initGridView(SimpleAdapter adapter) {
		 GridView gridview = (GridView) findViewById(R.id.GridView);		
		 gridview.setSelector(R.drawable.grid_itembg_selector);
		 gridview.setAdapter(adapter);
		 gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// Each case sends its event and then sets the target class; the activity is
				// started once, after the switch.
				switch(position){
				  case 0:
					  EventHook.getInstance(BabyTools.this).sendEventMsg("安产体重", userinfo.uid, "");
					  intent.setClass(BabyTools.this, BabyToolsBMI.class);
					  break;
				  case 1:
					  EventHook.getInstance(BabyTools.this).sendEventMsg("预产期预测", userinfo.uid, "");
					  intent.setClass(BabyTools.this, BabyToolsPredict.class);
					  break;
				  case 2:
					  EventHook.getInstance(BabyTools.this).sendEventMsg("宝宝血型预测", userinfo.uid, "");
					  intent.setClass(BabyTools.this, BabyToolsBloodType.class);
					  break;
				  case 3:
					  EventHook.getInstance(BabyTools.this).sendEventMsg("安全期预测", userinfo.uid, "");
					  intent.setClass(BabyTools.this, BabyToolsCycle.class);
					  break;
				  case 4:
					  EventHook.getInstance(BabyTools.this).sendEventMsg("宝宝身高预测", userinfo.uid, "");
					  intent.setClass(BabyTools.this, BabyToolsHeigh.class);
					  break;
				  case 5:
					  EventHook.getInstance(BabyTools.this).sendEventMsg("胎儿体重预测", userinfo.uid, "");
					  intent.setClass(BabyTools.this, BabyToolsPrWeight.class);
					  break;
				  case 6:
					  EventHook.getInstance(BabyTools.this).sendEventMsg("腰臀比例", userinfo.uid, "");
					  intent.setClass(BabyTools.this, BabyToolsProportion.class);
					  break;
				}
				BabyTools.this.startActivity(intent);
			}
		 });
	 }
	
	private void initButton() {
		back_imageView = (ImageView) findViewById(R.id.back_imageView);
		back_imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps in the pressed image so the tap is visible before the activity closes.
				back_imageView.setImageResource(R.drawable.btnback_pressed);
				BabyTools.this.finish();
			}
		});
	}
	
	 // 捕捉返回键事件
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	  // Returning true after finishing consumes the key, so the default back handling does not
	  // also run.
	  if (keyCode == KeyEvent.KEYCODE_BACK) {
	   this.finish();
	   return true;
	  }
	  return super.onKeyDown(keyCode, event);
	 }
}
