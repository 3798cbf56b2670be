/*
 * Lists all element names from a string array resource and lets the user jump through them by
 * typing or open one in ElementView. Typing scrolls to the first name with the typed prefix,
 * ignoring case. The index passed to ElementView is the name's position in the list, which matches
 * the array order.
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
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class TabElementsListActivity extends Activity{
	
	private String[] headerList;
	private ListView listview;
	private AutoCompleteTextView search;
			
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.tab_abc);
        listview = (ListView) this.findViewById(R.id.list);
        search = (AutoCompleteTextView) findViewById(R.id.abc_search);
        headerList = getResources().getStringArray(R.array.element_names);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.tab_listitem, R.id.listitem, headerList);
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
        // The field starts with no input type, so the keyboard stays closed until the user taps
        // it, which switches it to normal text input.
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
	 * Expects a row layout whose first child is the TextView holding the name; any other view does
	 * nothing. The loop does not stop at a match, so each equal entry starts its own ElementView.
	 */
	public void selectElement(View v){
		if(v instanceof LinearLayout){
			LinearLayout ll = (LinearLayout)v;
			View textView = ll.getChildAt(0);
			if(textView instanceof TextView){
				TextView text = (TextView) textView;
				String str = "" + text.getText();
				for(int i = 0; i < listview.getCount(); i++){
					if(str.equals(listview.getItemAtPosition(i).toString())){
						Intent intent = new Intent().setClass(this, ElementView.class);
						intent.putExtra("position", i);
						startActivity(intent);
					}
				}
			}
		}
	}
	
	/**
	 * Unlike typing, this needs an exact, case-sensitive match of the whole name. Without a match
	 * it scrolls to the first entry.
	 */
	public void searchSelected(View v){
		Log.i("Selected", "Search");
		String str = "" + search.getText();
		int index = 0;
		for(int i = 0; i < listview.getCount(); i++){
			if(str.equals(listview.getItemAtPosition(i).toString())){
				Log.i("Selected", "found");
				index = i;
				break;
			}
		}
		listview.setSelectionFromTop(index, 7);
	}
}
