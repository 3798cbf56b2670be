/*
 * Plays a video file named in the launching intent's data from the app's external files directory.
 * Playback starts only on the first resume after the static flag is cleared.
 */
package de.peltato.bechem;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

public class VideoWatcher extends Activity{
	
	private String fileName;
	private VideoView vv;
	public static boolean allreadyStarted = false;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.viedoview);
		vv = (VideoView) findViewById(R.id.videoview);
		if(this.getIntent().getDataString() != null){
			fileName = this.getIntent().getDataString().replaceAll("mov://", "").trim();	
		}
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// getExternalFilesDir returns null when external storage is unavailable. In that case, or
		// when there is no file name, nothing plays.
		if(getExternalFilesDir("") != null && fileName != null){
    		File targetFile = new File(getExternalFilesDir("").getAbsolutePath() + fileName);
    		if(targetFile.exists()){
    			vv.setVideoPath(targetFile.getAbsolutePath());	
                vv.setMediaController(new MediaController(this));
                vv.requestFocus();
                
                if(!allreadyStarted){
                	allreadyStarted = true;
                	vv.start();
                }
    		}
    	}                
	}
}
