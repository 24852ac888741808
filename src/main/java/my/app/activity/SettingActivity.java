/*
 * Shows download settings: the current download path, the Wi-Fi-only toggle and the app version.
 * Clicks on back, cache, path, mode and the toggle all go to one SettingClickListener. Values are
 * read from DownloadSettings.instance when the screen opens. The path text is read again when a
 * started activity returns result code 230. Page entry and exit are reported to the DataEye
 * analytics agent on resume and pause.
 */
package my.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dataeye.channel.DCChannelAgent;
import com.dataeye.channel.DCPage;

import unnamed.AppRegistry;
import unnamed.DownloadSettings;
import unnamed.ResIds;
import unnamed.SettingClickListener;

public class SettingActivity extends Activity {
	
	private ImageButton backButton;
	private LinearLayout cacheLayout;
	private LinearLayout pathLayout;
	private LinearLayout modeLayout;
	public TextView downpathTv;
	private TextView versionTv;
	public ToggleButton wifiOnlyToggle;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(ResIds.activity_setting);
		
		// If any step throws, the remaining bindings and listeners are skipped, and only the stack
		// trace is printed.
		try {
			DCChannelAgent.initConfig(this, AppRegistry.appConfig.appId, AppRegistry.appConfig.channelId);
			SettingClickListener listener = new SettingClickListener(this);
			
			backButton = (ImageButton)findViewById(ResIds.back_btn);
			cacheLayout = (LinearLayout)findViewById(ResIds.cache_layout);
			downpathTv = (TextView)findViewById(ResIds.downpath_tv);
			pathLayout = (LinearLayout)findViewById(ResIds.path_layout);
			modeLayout = (LinearLayout)findViewById(ResIds.mode_layout);
			wifiOnlyToggle = (ToggleButton)findViewById(ResIds.downmodel_tbtn);
			versionTv = (TextView)findViewById(ResIds.version_tv);
			
			// The toggle starts from the stored Wi-Fi-only flag.
			wifiOnlyToggle.setChecked(DownloadSettings.instance.isWifiOnly());
			backButton.setOnClickListener(listener);
			cacheLayout.setOnClickListener(listener);
			pathLayout.setOnClickListener(listener);
			modeLayout.setOnClickListener(listener);
			wifiOnlyToggle.setOnClickListener(listener);
			
			downpathTv.setText(DownloadSettings.instance.getDownloadPath());
			// The code and name are joined by a space, so code 12 and name 1.2 show "12 1.2".
			versionTv.setText(new StringBuilder().append(AppRegistry.appConfig.versionCode)
											.append(" ").append(AppRegistry.appConfig.versionName).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked. The request code and data are ignored, and the path is
		// reread from DownloadSettings rather than taken from the intent.
		super.onActivityResult(requestCode, resultCode, data);
		// a new download path was chosen
		if(resultCode==230){
			downpathTv.setText(DownloadSettings.instance.getDownloadPath());
		}
	}
	@Override
	protected void onPause(){
		super.onPause();
		try {
			DCChannelAgent.onPause(this);
			DCPage.onExit("Settings");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	protected void onResume() {
		super.onResume();
		try {
			DCChannelAgent.onResume(this);
			DCPage.onEntry("Settings");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
