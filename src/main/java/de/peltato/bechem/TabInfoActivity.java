/*
 * Builds the info tab: five image buttons and an imprint text. Each button shows a pressed image
 * and launches an e-mail, dial, contact form, video or recommend action. In the imprint,
 * addresses, web hosts and phone numbers are turned into links. The pressed images stay until
 * onResume restores the normal ones when the tab returns to the front.
 */
package de.peltato.bechem;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.text.util.Linkify.MatchFilter;
import android.text.util.Linkify.TransformFilter;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TabInfoActivity extends Activity{
	
	private TextView impressum;
	private ImageView mail, contact, phone, video, recommend;
		
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.tab_info);
        
        impressum = (TextView) findViewById(R.id.impressumtext);
        mail = (ImageView) findViewById(R.id.info_mail);
        contact = (ImageView) findViewById(R.id.info_contact);
        phone = (ImageView) findViewById(R.id.info_phone);
        video = (ImageView) findViewById(R.id.info_video);
        recommend = (ImageView) findViewById(R.id.info_recommend);      
        
        mail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mail.setImageResource(R.drawable.info_mail_pressed);
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@lubricants.example"});
				startActivity(i);
			}
		});
        
        phone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				phone.setImageResource(R.drawable.info_call_pressed);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("tel:+4900000000"));
				startActivity(i);
			}
		});
        
        contact.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				contact.setImageResource(R.drawable.info_contact_pressed);
				Intent i = new Intent().setClass(TabInfoActivity.this, ContactFormActivity.class);
				startActivity(i);
			}
		});
        
        video.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				video.setImageResource(R.drawable.info_video_pressed);
            	VideoWatcher.allreadyStarted = false;
                Intent i = new Intent().setClass(TabInfoActivity.this, VideoWatcher.class); 
                i.setData(Uri.parse("mov://" + getResources().getStringArray(R.array.download_internal)[0]));
                startActivity(i);
			}
		});
        
        recommend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				recommend.setImageResource(R.drawable.info_recommend_pressed);
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				// The recipient is left blank so the user picks who gets the recommendation.
				i.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
		 		i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.recommend_title));
    	        i.putExtra(Intent.EXTRA_TEXT   , getString(R.string.recomment_text));
				startActivity(i);
			}
		});
        
        impressum.setText(Html.fromHtml(getResources().getString(R.string.impressum)));
        
		// The three alternatives match e-mail-like text, www host names with a two to four letter
		// ending, and numbers that start with + and may contain spaces and hyphens.
		Pattern patterns = Pattern.compile("(\\w+@\\w+.\\w+|www.\\w+.\\w{2,4}|\\+\\d+(\\d+|\\s+|-)*)"); //all possible links
		
		MatchFilter matcher = new MatchFilter() {
			
			@Override
			public boolean acceptMatch(CharSequence s, int start, int end) {
				// Every match is linked; the link type is chosen in the transform filter.
				return true;
			}
		};
		TransformFilter transformer = new TransformFilter() {
			
			@Override
			public String transformUrl(Matcher match, String url) {
				Pattern pat = Pattern.compile("\\w+@\\w+.\\w+");
				if(pat.matcher(url).matches()){
					return "mailto:" + url;
				}
				pat = Pattern.compile("www.\\w+.\\w{2,4}");
				if(pat.matcher(url).matches()){
					return "http://" + url;
				}
				pat = Pattern.compile("\\+\\d+(\\d+|\\s+|-)*");
				if(pat.matcher(url).matches()){
					String str = "tel:" + url;
					str = str.replaceAll(" ", "");
					str = str.replaceAll("-", "");
					return str;
				}
				
				return "";
			}
		};
		
		Log.i("Linkify", "start linking");
		
		// With an empty scheme, Linkify adds no prefix of its own, so the transformer's result is
		// the whole link.
		Linkify.addLinks(impressum, patterns, "", matcher, transformer);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		mail.setImageResource(R.drawable.info_mail);
		contact.setImageResource(R.drawable.info_contact);
		phone.setImageResource(R.drawable.info_call);
		video.setImageResource(R.drawable.info_video);
		recommend.setImageResource(R.drawable.info_recommend);
	}
}
