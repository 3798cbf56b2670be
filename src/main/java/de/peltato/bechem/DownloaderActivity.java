/*
 * Checks at start which files named in download_internal are missing from the app's external files
 * directory or differ in size from download_size, and asks whether to fetch the total. If the user
 * agrees, it downloads them from the matching download_external URLs on a worker thread, then
 * opens MainActivity. The three arrays are matched by index, so each must hold at least as many
 * entries as download_internal. onCreate sets the shared flags, run() reads and clears them, and
 * downloadFile reports progress by posting to the handler. A missing card, a connection error or
 * too little space shows a message and closes the activity without opening MainActivity.
 */
package de.peltato.bechem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements Runnable so the ok button can run the download on a new Thread instead of the main
 * thread.
 */
public class DownloaderActivity extends Activity implements Runnable {

	private ProgressBar progressBar;
	private TextView progressText;
	/**
	 * Created at construction on the main thread, so Runnables posted from the worker thread run
	 * on the UI thread, where views may be touched.
	 */
	private Handler handler = new Handler();
	private RelativeLayout rlprogress;
	private RelativeLayout rlquestion;
	private Button ok;
	private Button abort;
	private TextView downloadTextq;

	/**
	 * nothingToDownload turns false once any file needs fetching, noerror turns false on any
	 * failure, and downloadsize sums the expected bytes of the files to fetch.
	 */
	private boolean nothingToDownload = true;
	private boolean noerror = true;
	private int downloadsize = 0;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);

		progressBar = (ProgressBar) findViewById(R.id.downloadbar);
		progressText = (TextView) findViewById(R.id.downloadtext);
		rlprogress = (RelativeLayout) findViewById(R.id.downloadProgressRL);
		rlquestion = (RelativeLayout) findViewById(R.id.downloadQuestionRL);
		ok = (Button) findViewById(R.id.download_b_ok);
		abort = (Button) findViewById(R.id.download_b_abort);
		downloadTextq = (TextView) findViewById(R.id.downloadtextq);

		String[] internal = getResources().getStringArray(R.array.download_internal);
		String[] download_size = getResources().getStringArray(R.array.download_size);

		for(int i=0;i<internal.length;i++){
			// Sind Dateien gegebenenfalls vorhanden

			if(getExternalFilesDir("") != null){
				// The entry is appended directly to the directory path, so each download_internal
				// entry must begin with a path separator.
				File targetFile = new File(getExternalFilesDir("").getAbsolutePath() + internal[i]);
				int size = Integer.parseInt(download_size[i]);
				// For example, a download_size entry of 1048576 against an existing 1000000-byte
				// file counts as needing a download, and so does a missing file.
				if(!targetFile.exists() || targetFile.length() != size){
					nothingToDownload = false;
					downloadsize += size;
				}
			}
			else{ // Falls die karte nicht gefunden wird
				Log.i("DownloadActivity", "SDCard not found");
				handler.post(new Runnable() {

					@Override
					public void run() {
						progressText.setText(getString(R.string.nosdcard));	
					}
				});
				noerror = false;
			}
		}

		if(!nothingToDownload){
			rlquestion.setVisibility(RelativeLayout.VISIBLE);
			// Integer division truncates, so 5.5 MB shows as "5MB" and any total under 1 MB shows
			// as "0MB".
			downloadTextq.setText(getString(R.string.download_size) +" "+ downloadsize /(1024*1024)+"MB");
		}
		else{

			// With nothing to fetch, the app goes straight on. With an error, it shows the message
			// for 3 s, then closes without opening MainActivity.
			if(noerror){
				finish();
				// finish only marks this activity to close, so the following startActivity still
				// opens MainActivity.
				startActivity(new Intent().setClass(this, MainActivity.class));
			}
			else{
				rlprogress.setVisibility(RelativeLayout.VISIBLE);
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						finish();
					}
				}, 3000);
			}

		}


		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rlprogress.setVisibility(RelativeLayout.VISIBLE);
				rlquestion.setVisibility(RelativeLayout.INVISIBLE);
				// Runs run() on a worker thread, so the download loop never blocks the UI.
				new Thread(DownloaderActivity.this).start();
			}

		});

		abort.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				finish();
				// Skipping the download still continues to MainActivity with the files as they
				// are.
				startActivity(new Intent().setClass(DownloaderActivity.this, MainActivity.class));				
			}
		});
	}

	public void run() {

		String[] internal = getResources().getStringArray(R.array.download_internal);

		if(!(nothingToDownload)){ // etwas ist doch zum runterladen da
			String[] external = getResources().getStringArray(R.array.download_external);
			String[] download_size = getResources().getStringArray(R.array.download_size);

			for(int i=0;i<internal.length;i++){
				final File targetFile = new File(getExternalFilesDir("").getAbsolutePath() + internal[i]);
				if(targetFile != null){
					// Stops once downloadFile has set noerror to false for lack of space, because
					// that case returns without throwing.
					if(!noerror)
						break;
					if(!targetFile.exists()){ // Dieser teil passiert falls noch gar nichts vorhanden ist, oder zumindest nicht alles
						try {
							URL downloadurl = new URL(external[i]);
							URLConnection urlFile = downloadurl.openConnection();
							downloadFile(urlFile, internal[i], i, internal.length);
						} catch (Exception e) {
							// Fehler bei der Verbindung
							Log.i("DownloadActivity", "Connection not found");
							handler.post(new Runnable() {

								@Override
								public void run() {
									progressText.setText(getString(R.string.noconnection));	
								}
							});
							noerror = false;
							break;
						}

					}
					else if((int)targetFile.length()!=Integer.parseInt(download_size[i])){// oder was immer noetig ist um zu uberpruefen ob eine Datei vollstaendig ist
						// A file of the wrong size is fetched the same way as a missing one,
						// except that its name is first shown with the corrupted-file text.
						try {							
							handler.post(new Runnable() {

								@Override
								public void run() {
									progressText.setText(getString(R.string.filecorrupted) +" : "+ targetFile.getName());	
								}
							});

							URL downloadurl = new URL(external[i]);
							URLConnection urlFile = downloadurl.openConnection();
							downloadFile(urlFile, internal[i], i, internal.length);
						} catch (Exception e) {
							// Fehler bei der Verbindung
							Log.i("DownloadActivity", "Connection not found");
							handler.post(new Runnable() {

								@Override
								public void run() {
									progressText.setText(getString(R.string.noconnection));	
								}
							});
							// The break skips the remaining files, so one failed connection ends
							// the whole run.
							noerror = false;
							break;
						}
					}
				}
			}
		}
		// Ends with MainActivity on success, otherwise finishes and pauses this worker thread 3 s.
		finish();
		if(noerror){
			startActivity(new Intent().setClass(this, MainActivity.class));
		}
		else{
			try {
				Thread.sleep(3000);
			} catch (InterruptedException ex) {
				Logger.getLogger(DownloaderActivity.class.getName()).log(Level.SEVERE, null, ex);
			}
		}

	}

	/**
	 * Writes the URL content to the directory path plus targetPath. Exceptions are logged and
	 * passed on, so run() reports the failed connection and stops.
	 */
	private void downloadFile(final URLConnection urlFile, final String targetPath, final int cur, final int maxItems) throws Exception {

		// Checks free space, then copies the stream to the file in chunks, posting a progress
		// update after each chunk.
		try {
			String path = getExternalFilesDir("").getAbsolutePath();
			final StatFs sdcard = new StatFs(
					path);
			// getContentLength returns -1 when the server sends no length, and then the space
			// check passes. As an example of the check, 2000 free blocks of 4096 bytes give
			// 8192000 bytes, enough for a 5242880-byte file.
			final int max = urlFile.getContentLength();
			// Test if the free space on the sdcard is big enough
			if ((long) sdcard.getFreeBlocks() * (long) sdcard.getBlockSize() >= max) {

				final File targetFile = new File(path + targetPath);
				byte buffer[] = new byte[1024];
				// createNewFile returns false for an existing file. That result is not checked,
				// because the stream below opens the file either way.
				targetFile.createNewFile();
				// FileOutputStream truncates an existing file, so a file with the wrong size is
				// rewritten from the start. Both streams close also when the copy fails.
				try (InputStream is = urlFile.getInputStream();
						FileOutputStream fos = new FileOutputStream(targetFile)) {
					for (;;) {
						int l = is.read(buffer);
						if (l == -1)
							break;

						fos.write(buffer, 0, l);
						// The file's length after each write is the number of bytes copied so far,
						// and it becomes the progress value in bytes.
						final int current =((int) targetFile.length());
						handler.post(new Runnable() {

							@Override
							public void run() {
								progressText.setText(
										"File "+(cur+1)+" of "+maxItems+"\n" +
												sizeInMB(current,1) + "MB/"+sizeInMB(max,1)+"MB");
								progressBar.setProgress(current);
								progressBar.setMax(max);
							}
						});

					}
				}
			} else {
				// In this branch nothing is written and no exception is thrown. The message stays
				// up during the worker's 3-second sleep before noerror is cleared.
				Log.i("DownloadActivity", "not enought found");
				handler.post(new Runnable() {

					@Override
					public void run() {
						progressText.setText(getString(R.string.outofspace));	
					}
				});
				try {
					Thread.sleep(3000);
				} catch (InterruptedException ex) {
					Logger.getLogger(DownloaderActivity.class.getName()).log(Level.SEVERE, null, ex);
				}
				noerror = false;
			}
		} catch (Exception ex) {
			Logger.getLogger(DownloaderActivity.class.getName()).log(Level.SEVERE, null, ex);
			// Rethrowing lets run() catch the failure, show the no-connection text and stop the
			// loop.
			throw ex;
		}

	}

	/**
	 * Rounds to tenths of a megabyte and splits off the last digit with a comma. For example,
	 * 1572864 bytes is 1.5 MB, which becomes 15 and then "1,5", and 12.34 MB becomes 123 and then
	 * "12,3".
	 */
	private String sizeInMB(int sizeInByte, int digitsAfterComma){
		double sizeInMB = (double)sizeInByte / (1024*1024);
		sizeInMB = sizeInMB * Math.pow(10, digitsAfterComma);
		sizeInMB = Math.round(sizeInMB);
		int x = (int) sizeInMB / 10;
		int y = (int) sizeInMB % 10;

		return x + "," + y;
	}
}
