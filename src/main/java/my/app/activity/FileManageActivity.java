/*
 * Shows free and total space for the external storage path and lists the directories under it.
 * onCreate finds the path, fills the space label and loads the list through setFilesLv. The click
 * listener holds the activity, and files and fileAdapter are public so it can reach them. onPause
 * and onResume report the "FileManage" page to DCChannelAgent and DCPage.
 */
package my.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dataeye.channel.DCChannelAgent;
import com.dataeye.channel.DCPage;

import java.util.ArrayList;

import unnamed.AppRegistry;
import unnamed.AppUtils;
import unnamed.FileItem;
import unnamed.FileListAdapter;
import unnamed.FileManageClickListener;
import unnamed.Logger;
import unnamed.ResIds;
import unnamed.StorageUtils;

public class FileManageActivity extends Activity{
	private ImageButton backButton;	
	private Button actionButton;
	
	private TextView spaceText;
	private ListView fileList;
	public ArrayList<FileItem> files;
	public FileListAdapter fileAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(ResIds.layoutFileManage);
		DCChannelAgent.initConfig(this, AppRegistry.appConfig.appId,AppRegistry.appConfig.channelId);
		FileManageClickListener clickListener = new FileManageClickListener(this);
		backButton= (ImageButton) findViewById(ResIds.backButton);
		actionButton= (Button) findViewById(ResIds.actionButton);
		backButton.setOnClickListener(clickListener);
		actionButton.setOnClickListener(clickListener);
		findViewById(ResIds.fileHeader);
		fileList=(ListView) findViewById(ResIds.fileListView);
		findViewById(ResIds.fileFooter);
	
		spaceText = (TextView) findViewById(ResIds.spaceText);
		String sdcard =StorageUtils.findExternalPath(this);
		// stats holds two byte counts, which are shown formatted as first/second.
		long[] stats=StorageUtils.getStorageStats(sdcard);
		spaceText.setText(AppUtils.formatSize(stats[0])+"/"+ AppUtils.formatSize(stats[1]));
		Logger.log("sdcard="+sdcard);
		setFilesLv(sdcard);
	}
	/**
	 * Replaces files with the directories under path, then creates a new adapter once files is
	 * filled and sets it on the list.
	 */
	public void setFilesLv(final String path){
		files=StorageUtils.listDirectories(path,true);
		fileAdapter=new FileListAdapter(this);
		fileList.setAdapter(fileAdapter);
	}
	
	@Override
	protected void onPause() {
    	super.onPause();
    	// The analytics calls are wrapped, so any failure in them is printed and does not break
    	// the pause.
    	try {
    		DCChannelAgent.onPause(this);
    		DCPage.onExit("FileManage");
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	@Override
	protected void onResume() {
    	super.onResume();
    	try {
    		DCChannelAgent.onResume(this);
    		DCPage.onEntry("FileManage");
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

}
