/*
 * Sets up the app once per process. initApp fills the shared AppRegistry settings from the package
 * info, the manifest meta-data and the default locale. A PatternLoader then runs in every process,
 * and it is given true only in the main process.
 */
package my.app;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dataeye.channel.DCChannelAgent;

import java.util.Locale;

import unnamed.AppRegistry;
import unnamed.AppUtils;
import unnamed.PatternLoader;
import unnamed.SdkInitializer;

public class MyApp extends Application{
	@Override
	public void onCreate() {
    	
		super.onCreate();
		String currentProcessName= AppUtils.getProcessName(this, android.os.Process.myPid());
		initApp();
		// Extra processes have a colon after the package name in their process name, so only the
		// main process passes true.
		if (currentProcessName.contains(":")) {
	    	new PatternLoader(this).loadPatterns(false);
		}else{
	    	new PatternLoader(this).loadPatterns(true);
		}
    	
	}
	public void initApp(){
		// Any failure, such as absent meta-data, is printed and ends the block, so the fields that
		// follow stay unset.
		try {
			SdkInitializer.init(this, "YOUR_APP_ID", false);
			DCChannelAgent.setDebugMode(true);
			PackageManager pm = getPackageManager();
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			
			String appName=info.applicationInfo.loadLabel(pm).toString();
			AppRegistry.appConfig.appName=appName;
			// The label is lowercased with the default locale, so a label of "Video Box" gives the
			// database name "video box.db".
			AppRegistry.appConfig.dbName=appName.toLowerCase()+".db";
			AppRegistry.appConfig.versionName=info.versionName;
			AppRegistry.appConfig.versionCode=info.versionCode;
			
			ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			AppRegistry.appConfig.appId=appInfo.metaData.getString("APPID");
			AppRegistry.appConfig.channelId=appInfo.metaData.getString("CHANELID");
			AppRegistry.requestParams.baseUrl = "http://"+appInfo.metaData.getString("URL")+"/v.php?";
			AppRegistry.appConfig.language=Locale.getDefault().getLanguage();
			AppRegistry.appConfig.country=Locale.getDefault().getCountry();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
