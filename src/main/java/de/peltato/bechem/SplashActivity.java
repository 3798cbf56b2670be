/*
 * Shows a splash image, then a background thread waits up to _splashTime milliseconds in 100 ms
 * steps before closing this screen and opening DownloaderActivity. The thread reads the _active
 * flag, which can end the wait early.
 */
package de.peltato.bechem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/**
 * Splash Activity shows the logo for about 1.5 seconds.
 * After that the Download of the Files starts.
 */
public class SplashActivity extends Activity {
	
	protected boolean _active=true;
	/**
	 * This is the wait length in milliseconds. With 1500 and 100 ms steps, the loop runs fifteen
	 * times.
	 */
	protected int _splashTime=1500;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		ImageView iv = (ImageView) findViewById(R.id.splash);
		DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        iv.setImageResource(R.drawable.splashscreen);

        Thread splashThread = new Thread() {
        	@Override
        	public void run(){
        		int waited = 0;
        		try {
       		
        			while(_active && (waited<_splashTime)){
        				sleep(100);
        				if (_active)
        					waited+=100;
        			}
        		} catch (InterruptedException e){
        			return;
        		} finally {
        			finish();
        			Intent intent = new Intent().setClass(SplashActivity.this, DownloaderActivity.class);
        			startActivity(intent);
        		}
        	}
        };
        splashThread.start();
	}
	

}
