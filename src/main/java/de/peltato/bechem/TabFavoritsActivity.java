/*
 * Shows the favourite elements, read from a file in app storage, as a name list sorted without
 * regard to case, with the same prefix search as the full list. Everything is rebuilt in onResume,
 * so changes to the favourites file show when the tab comes back. The file holds one element index
 * per line. Opening a row maps its name back to that index in the full name array.
 */
package de.peltato.bechem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TabFavoritsActivity extends Activity {

	private ListView listview;
	private String[] headerList, list;
	private EditText search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tab_favorites);
	}

	@Override
	protected void onResume() {
		super.onResume();
		headerList = getResources().getStringArray(R.array.element_names);
		listview = (ListView) findViewById(R.id.list1);
		search = (EditText) findViewById(R.id.fav_search);
		search.setInputType(search.getInputType() | InputType.TYPE_TEXT_VARIATION_FILTER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		try {
			// If reading fails, the error is logged and the list gets no adapter and no search
			// listener.
			list = readFavoritsList(headerList);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.tab_listitem, R.id.listitem, list);
			listview.setAdapter(adapter);
			listview.setDivider(null);
			search.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					int index = 0;
					for(int i = 0; i < listview.getCount(); i++){
						if(listview.getItemAtPosition(i).toString().toLowerCase().startsWith(("" + search.getText()).toLowerCase())){
							Log.i("Selected", "found");
							index = i;
							break;
						}
					}
					listview.setSelectionFromTop(index, 7);					
				}
			});
		} catch (IOException ex) {
			Logger.getLogger(TabFavoritsActivity.class.getName()).log(
					Level.SEVERE, null, ex);
		}
		search.setInputType(InputType.TYPE_NULL);
        search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search.setInputType(InputType.TYPE_CLASS_TEXT);		
			}
		});
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Returns the names from the given array whose indices appear in the favourites file. It first
	 * creates an empty file, so a missing file gives an empty list. The path is the files
	 * directory path with the resource string appended directly, with no separator added here.
	 */
	private String[] readFavoritsList(String[] in) throws IOException {
		String filename = getResources().getString(R.string.favfile);
		File f = getFilesDir();
		File favfile = new File(f.getAbsoluteFile() + filename);
		Vector<String> v = new Vector<String>();

		if (!favfile.exists()) {
			favfile.createNewFile();
		}

		FileReader fr = new FileReader(favfile);
		BufferedReader br = new BufferedReader(fr);

		while (true) {
			String str = br.readLine();
			if (str == null) {
				break;
			}
			// Lines are trimmed so that surrounding spaces do not stop the index match below.
			v.add(str.trim());
			Log.i("Log", str);
		}
		br.close();
		fr.close();

		String[] newList = new String[v.size()];

		// Each line is compared with the decimal text of every index. A line "3" puts in[3] in the
		// same slot, so newList keeps the file's line count.
		for (int j = 0; j < v.size(); j++) {
			for (int i = 0; i < in.length; i++) {
				if (v.get(j).equals("" + i)) {
					newList[j] = in[i];
				}
			}
		}
		
		// Sorting puts the names in alphabetical order, whatever their order in the file.
		Arrays.sort(newList, String.CASE_INSENSITIVE_ORDER);
		return newList;
	}

	public void selectElement(View v) {
		if (v instanceof LinearLayout) {
			LinearLayout ll = (LinearLayout) v;
			View textView = ll.getChildAt(0);
			if (textView instanceof TextView) {
				TextView text = (TextView) textView;
				String str = "" + text.getText();
				// The search runs over the full name array, not the sorted list, because a list
				// position no longer equals the element index. A name that is not found leaves -1,
				// and nothing starts.
				int index = -1;
				for (int i = 0; i < headerList.length; i++) {
					if (headerList[i].equals(str)) {
						index = i;
						break;
					}
				}
				if (index != -1) {
					Intent intent = new Intent().setClass(this,
							ElementView.class);
					intent.putExtra("position", index);
					startActivity(intent);
				}

			}
		}
	}
	
	public void searchSelected(View v){
		Log.i("Selected", "Search");
		String str = "" + search.getText();
		int index = 0;
		for(int i = 0; i < listview.getCount(); i++){
			if(str.equals(listview.getItemAtPosition(i).toString())){
				index = i;
				break;
			}
		}
		listview.setSelectionFromTop(index, 7);
	}
}
