/*
 * Shows one element at a time. onCreate picks the entry index from either a URI in the intent data
 * or a "position" extra, then renders that entry's header and HTML text with inline images and a
 * custom SmallSize tag, and moves the first table into a WebView. Moving to a neighbour, by the
 * arrow buttons or a left or right swipe, starts a fresh ElementView with the new position and
 * finishes the current one. Favorites live in a private text file with one element index per line.
 * isInFavorits must run first because it sets the favfile path that the add and remove methods
 * reuse, and isFavorite mirrors the file for the star button.
 */
package de.peltato.bechem;

import android.app.Activity;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.XMLReader;

//zur Ansicht der Einzelnen Elemente
public class ElementView extends Activity implements GestureOverlayView.OnGesturePerformedListener{
	private TextView text,header;
	private ImageView favorite,next,prev;
	/**
	 * Parallel string arrays loaded from resources: headers[i] and textes[i] belong to the same
	 * element i.
	 */
	private String[] headers, textes;
	/**
	 * Index of the shown element into headers and textes; it stays 0 when a URI's id is not found
	 * in the element_index array.
	 */
	private int iter;
	/**
	 * isFavorite tells the star button whether a click removes or adds iter; hasTable decides
	 * whether the WebView is shown.
	 */
	private boolean isFavorite,hasTable=false;
	/**
	 * Set only by isInFavorits; addToFavorites and removeFromFavorites use it as it stands, so
	 * they depend on that call having run first.
	 */
	private File favfile;
	private WebView webView;
    private GestureLibrary gestureLib;
		
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Log.i("Starting", "View");	

		// The inflated layout is wrapped in a gesture overlay so swipes anywhere on the page reach
		// onGesturePerformed; strokes are not drawn, and the fade offset is 25 ms.
		GestureOverlayView gestureOverlayView = new GestureOverlayView(this);
		View inflate = getLayoutInflater().inflate(R.layout.elementview, null);
		gestureOverlayView.addView(inflate);
		gestureOverlayView.addOnGesturePerformedListener(this);
		gestureOverlayView.setGestureVisible(false);
		gestureOverlayView.setFadeOffset(25);		
		// Named gestures come from a raw resource; onGesturePerformed compares predictions against
		// these names.
		gestureLib =  GestureLibraries.fromRawResource(this, R.raw.gestures);
        gestureLib.load();		
        
		setContentView(gestureOverlayView);
		// Resets a static flag in VideoWatcher each time an element page is created.
		VideoWatcher.allreadyStarted=false;
		
		
		headers = getResources().getStringArray(R.array.element_names);
		textes = getResources().getStringArray(R.array.element_textes);
		// Two ways in: a URI whose data string carries an element number, or the position extra
		// that this class's own navigation also sends.
		if(getIntent().getDataString() != null){
			Log.i("data",""+getIntent().getDataString());
			int index = Integer.parseInt(getIntent().getDataString().replaceAll("abc://sw-", "").trim());
			// For the en locale the number is an id, not a position: "sw-12" is searched in
			// element_index and its array position becomes iter. Any other locale uses the number
			// as the position directly.
			if(getString(R.string.local).equals("en")){	
				String sw = "sw-"+index;
				String[] indexes = getResources().getStringArray(R.array.element_index);
				for(int i=0;i<indexes.length;i++){
					if(indexes[i].equals(sw)){
						iter = i;
						break;
					}
				}
			}
			else{
				iter = index;
			}
		}else{
			iter = getIntent().getExtras().getInt("position");
		}
		header = (TextView) findViewById(R.id.elementheader);
		text = (TextView) findViewById(R.id.elementtext);
		prev = (ImageView) findViewById(R.id.prev_item);
		next = (ImageView) findViewById(R.id.next_item);
		favorite = (ImageView) findViewById(R.id.favorite);
		webView = (WebView) findViewById(R.id.webView);
		// The header is only set when iter lies inside headers.
		if(iter <headers.length){
		header.setText(headers[iter]);
		}
		//Bildlader für Zwischenbilder im fließtext
		Html.ImageGetter myImageGetter = new Html.ImageGetter() {
		    // Maps an img src name to a bundled drawable by exact string match and scales it to
		    // the display width minus 40 px, keeping the aspect ratio; an unknown name returns
		    // null and no bounds are set.
		    public Drawable getDrawable(String source) {
		        Drawable d = null;
		        if(source.equals("CARL-BECHEM-GMBH-Unternehmensfilm-Vorschau.png"))
		        	d = getResources().getDrawable(R.drawable.carl_bechem_gmbh_unternehmensfilm_vorschau);
		        else if(source.equals("Drahtziehschmierstoffe.png"))
		        	d = getResources().getDrawable(R.drawable.drahtziehschmierstoffe);
		        else if(source.equals("Farbe-von-Schmierstoffen.png"))
		        	d = getResources().getDrawable(R.drawable.farbe_von_schmierstoff);
		        else if(source.equals("FE-9.png"))
			    	d = getResources().getDrawable(R.drawable.fe_9);
		        else if(source.equals("Fliessdruck-nach-Kesternich.png"))
			    	d = getResources().getDrawable(R.drawable.fliessdruck_nach_kesternich);
		        else if(source.equals("BEC-STRIBECKKURVE.png"))
			    	d = getResources().getDrawable(R.drawable.bec_stribeckkurve);
		        else if(source.equals("BEC-GLEITLACKE.png"))
			    	d = getResources().getDrawable(R.drawable.bec_gleitlacke);
		        else if(source.equals("BERUCOAT-MC-Vorschau.png"))
			    	d = getResources().getDrawable(R.drawable.berucoat_mc_vorschau);
		        else if(source.equals("Grenzflaechenspannung.png"))
			    	d = getResources().getDrawable(R.drawable.grenzflaechenspannung);
		        else if(source.equals("BEC-EXTREME-PRESSURE-SCHMIERSTOFFE.png"))
			    	d = getResources().getDrawable(R.drawable.bec_extreme_pressure_schmierstoffe);
		        else if(source.equals("BEC-ISO-VISKOSITAETSKLASSEN.png"))
			    	d = getResources().getDrawable(R.drawable.bec_iso_viskositaetsklassen);
		        else if(source.equals("Kinematische-Viskositaet.png"))
			    	d = getResources().getDrawable(R.drawable.kinematische_viskositaet);
		        else if(source.equals("BEC-KUEHLSCHMIERSTOFFE.png"))
			    	d = getResources().getDrawable(R.drawable.bec_kuehlschmierstoffe);
		        else if(source.equals("Metallbearbeitungsoel.png"))
			    	d = getResources().getDrawable(R.drawable.metallbearbeitungsoel);
		        else if(source.equals("BEC-PASTEN.png"))
			    	d = getResources().getDrawable(R.drawable.bec_pasten);
		        else if(source.equals("BEC-PENETROMETER.png"))
			    	d = getResources().getDrawable(R.drawable.bec_penetrometer);
		        else if(source.equals("Pitting.png"))
			    	d = getResources().getDrawable(R.drawable.pitting);
		        else if(source.equals("Rotations-Viskosimeter.png"))
			    	d = getResources().getDrawable(R.drawable.rotations_viskosimeter);
		        else if(source.equals("Salzspruehnebelpruefung.png"))
			    	d = getResources().getDrawable(R.drawable.salzspruehnebelpruefung);
		        else if(source.equals("BEC-SCHMIERFETTE.png"))
			    	d = getResources().getDrawable(R.drawable.bec_schmierfette);
		        else if(source.equals("Schwing-Reib-Verschleiss-Tribometer.png"))
			    	d = getResources().getDrawable(R.drawable.schwing_reib_verschleiss_tribometer);
		        else if(source.equals("Ubbelohde.png"))
			    	d = getResources().getDrawable(R.drawable.ubbellohde);
		        else if(source.equals("Vierkugel-Apparat.png"))
			    	d = getResources().getDrawable(R.drawable.vierkugel_apparat);
		        else if(source.equals("BEC-ISO-VISKOSITAETSKLASSEN.png"))
			    	d = getResources().getDrawable(R.drawable.bec_iso_viskositaetsklassen);
		        else if(source.equals("BEC-GLEITLACK-MIT-MIKROKAPSEL_A.png"))
			    	d = getResources().getDrawable(R.drawable.bec_gleitlack_mit_mikrokapsel_a);
		        else if(source.equals("BEC-GLEITLACK-MIT-MIKROKAPSEL_B.png"))
			    	d = getResources().getDrawable(R.drawable.bec_gleitlack_mit_mikrokapsel_b);
		        else if(source.equals("Infrarot-Spektroskopie.png"))
			    	d = getResources().getDrawable(R.drawable.infrarot_spektroskopie);
		        if(d!=null){
		        	int displayWidth = getResources().getDisplayMetrics().widthPixels;
		        	int imageWidth = d.getIntrinsicWidth();
		        	double targetWidth = (displayWidth-40); 
		        	double multi = targetWidth/imageWidth;
		        	// Example: a 720 px wide display gives targetWidth 680; a 340x200 image gives
		        	// multi 2.0, h 400 and bounds of 680x400.
		        	int h = (int) (d.getIntrinsicHeight()*multi);
		        	d.setBounds(0, 0, displayWidth-40, h);
		        }
		        return d;
		    }
		}; 	
		//weiterer Tag für form vom text
		Html.TagHandler myTagHandler = new Html.TagHandler() {
		    // Html.fromHtml calls this for tags it does not handle itself; only SmallSize is acted
		    // on, so its content is shown at 65% of the TextView's text size.
		    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader){
		    	
		        if (tag.equals("SmallSize")){
		        	
		            // len is the current end of the text built so far, so it marks where the tag
		            // opens or closes.
		            int len = output.length();
		            if(opening){
		                // opening 
		                output.setSpan(new StrikethroughSpan(), len, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		            } else {
		                // closing!
		                Object obj = getLast(output, StrikethroughSpan.class);
		                // getLast finds the marker placed by the opening tag; its start is where
		                // the small text begins, and the marker itself is removed.
		                int where = output.getSpanStart(obj);
		                output.removeSpan(obj);
		                // An empty tag, where the start equals the current end, gets no size span.
		                if (where != len) {
		                    // Example: a text size of 30 px gives (int) 19.5, which is 19 px.
		                    output.setSpan(new AbsoluteSizeSpan((int)(text.getTextSize()*.65)), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		                }
		            }
		        }
		    }
		};
		String rawStr = textes[iter];
		String tableStr="";
		//tables einschalten
		int start = rawStr.indexOf("<table>");
		if(start != -1){
			hasTable = true;
			// 8 is the length of "</table>", so end lands just past the closing tag; e.g. start 10
			// and the closing tag at 50 give tableStr as characters 10 to 57.
			int end = rawStr.indexOf("</table>")+8;
			tableStr = rawStr.substring(start,end);
			rawStr = rawStr.substring(0,start);
		}
		if(rawStr.contains("<table>"))
			hasTable=true;		
		if(iter <textes.length)
		text.setText(Html.fromHtml(rawStr,myImageGetter,myTagHandler));
		//nötig um textlinks zu erkennen
		text.setMovementMethod(LinkMovementMethod.getInstance());
		// The table is wrapped in a minimal HTML page; without a table the WebView is INVISIBLE,
		// which still keeps its space in the layout.
		if(hasTable)
		{
			 webView.loadDataWithBaseURL("", "<html><body>"+tableStr+"</body></html>", "text/html", "UTF-8", null);
			 webView.setVisibility(WebView.VISIBLE);
		}
		else
			webView.setVisibility(WebView.INVISIBLE);
		//hide buttons if we are at the beginning / end
		if(iter == 0)
			prev.setVisibility(ImageView.INVISIBLE);
		// prev hides at index 0 and next at the last index, so each arrow only shows where a
		// neighbour exists in that direction.
		if(iter >=headers.length-1)
			next.setVisibility(ImageView.INVISIBLE);
		//Check ob in Favoriten
		try {
			// The assignment in the condition stores the result in isFavorite and switches the
			// icon to the remove variant for a favorite. This call also sets favfile for later
			// clicks.
			if((isFavorite=isInFavorits(iter)))
				favorite.setImageResource(R.drawable.abc_del_favorite);
		} catch (IOException ex) {
			Logger.getLogger(ElementView.class.getName()).log(Level.SEVERE, null, ex);
		}
		
		prev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {        	
               // Launch previous element
                Intent myIntent = new Intent().setClass(
                		ElementView.this, ElementView.class);
                // Each step starts a new ElementView and finishes this one, so the back stack
                // holds one element page rather than one per step.
                myIntent.putExtra("position", iter-1);
                startActivity(myIntent);
                ElementView.this.finish();
            }
        });
		next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {        	
               // Launch next element
                Intent myIntent = new Intent().setClass(
                		ElementView.this, ElementView.class);
                myIntent.putExtra("position", iter+1);
                startActivity(myIntent);
                ElementView.this.finish();
            }
        });
		favorite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {        	
               // Favoriten setzen
            	if(isFavorite){
            		// Icon and flag change before the file is written, so if the write throws, the
            		// error only goes to the log and the button already shows the new state.
            		favorite.setImageResource(R.drawable.abc_add_favorite);
            		isFavorite=false;
            		try {
            			removeFromFavorites(iter);
					} catch (FileNotFoundException ex) {
						Logger.getLogger(ElementView.class.getName()).log(Level.SEVERE, null, ex);
					} catch (IOException ex) {
						Logger.getLogger(ElementView.class.getName()).log(Level.SEVERE, null, ex);
					}
            	}
            	else{
            		favorite.setImageResource(R.drawable.abc_del_favorite);
            		isFavorite=true;
            		try {
						addToFavorites(iter);
					} catch (IOException ex) {
						Logger.getLogger(ElementView.class.getName()).log(Level.SEVERE, null, ex);
					}
            	}
            }
        });
		
		 
	}
	private boolean isInFavorits(int pos) throws IOException{
		String filename = getResources().getString(R.string.favfile);
		File f = getFilesDir();
		// The path is the files directory's path with the favfile string appended directly; no
		// separator is added here.
		favfile = new File(f.getAbsoluteFile()+filename);
		
		// Creating an empty file on first use lets the readers below open it without
		// FileNotFoundException.
		if(!favfile.exists()){
			favfile.createNewFile();		
		}
		FileReader fr = new FileReader(favfile);
        BufferedReader br = new BufferedReader(fr);
        String str;
        // Lines are compared as exact decimal text, so 3 matches "3" but not " 3" or "03".
        while((str = br.readLine()) != null) {
        	if(str.equals(""+pos)){
        		br.close();
        		fr.close();
        		return true;
        	}
        }
        br.close();
        fr.close();
        return false;
	}
	/**
	 * Reads every line, keeps those not equal to val (every duplicate of val is dropped), then
	 * rewrites the whole file.
	 */
	private void removeFromFavorites(int val) throws FileNotFoundException, IOException {
		Vector<String> v = new Vector<String>();
		FileReader fr = new FileReader(favfile);
        BufferedReader br = new BufferedReader(fr);
        String str;
        while((str = br.readLine()) != null) {
        	if(!str.equals(""+val))
        		v.add(str);       	
        }
        br.close();
        fr.close();
        favfile.createNewFile();
        // FileWriter without append truncates the file, so the kept lines fully replace the old
        // content.
        FileWriter fw = new FileWriter(favfile);
        BufferedWriter bw = new BufferedWriter(fw);
        for(int i = 0; i < v.size(); i++){
        	bw.append(""+v.get(i));
        	bw.newLine();
        }
        bw.close();
        fw.close();
	}
	/**
	 * Rewrites the file with val first and the existing lines after it; no duplicate check is made
	 * here, and the click handler only calls it while isFavorite is false.
	 */
	private void addToFavorites(int val) throws IOException {
		Vector<String> v = new Vector<String>();
		FileReader fr = new FileReader(favfile);
        BufferedReader br = new BufferedReader(fr);
        String str;
        v.add(""+val);
        while((str = br.readLine()) != null) {
        	v.add(str);       	
        }
        br.close();
        fr.close();
        favfile.createNewFile();
        FileWriter fw = new FileWriter(favfile);
        BufferedWriter bw = new BufferedWriter(fw);
        for(int i = 0; i < v.size(); i++){
        	bw.append(""+v.get(i));
        	bw.newLine();
        }
        bw.close();
        fw.close();
	}
	//Methode um Text richtig darzustellen
	private Object getLast(Editable text, Class kind) {
	        // Walks the spans of the given kind from the end of the array backwards and returns
	        // the last one flagged SPAN_INCLUSIVE_EXCLUSIVE, the open SmallSize marker; with none
	        // it returns null.
	        Object[] objs = text.getSpans(0, text.length(), kind);
	        Object o = null;
	        if (objs.length != 0) {
	            for (int i = (objs.length); i > 0; i--) {
	                if (text.getSpanFlags(objs[i-1]) == Spanned.SPAN_INCLUSIVE_EXCLUSIVE) {
	                  return objs[i-1];
	                }
	            }
	        }
	        return o;
	}
	/**
     * Gesture handling
     */
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture)
    {
        // Predictions come from the library loaded in onCreate and are checked in the order
        // returned.
        ArrayList<Prediction> predictions = gestureLib.recognize(gesture);

        for (Prediction prediction : predictions)
        {
            // Only predictions scoring above 1.0 count as a match.
            if (prediction.score > 1.0)
            {
            	// Any of three names per direction counts: a left gesture goes to the next
            	// element, a right gesture to the previous one.
            	if(prediction.name.equals("left")|| prediction.name.equals("left2")|| prediction.name.equals("left3")){
            		// At the last element the loop goes on to later predictions instead of
            		// navigating; break ends it after the first navigation, so at most one new
            		// activity is started.
            		if(iter<headers.length-1){
            			Intent myIntent = new Intent().setClass(
                        		ElementView.this, ElementView.class);
            			myIntent.putExtra("position", iter+1);
            			startActivity(myIntent);
            			ElementView.this.finish();
            			break;
            		}           		
            	}
            	else if(prediction.name.equals("right")|| prediction.name.equals("right2")|| prediction.name.equals("right3")){
            		// Same rule at the first element: no step before index 0.
            		if(iter>0){
            			Intent myIntent = new Intent().setClass(
                        		ElementView.this, ElementView.class);
            			myIntent.putExtra("position", iter-1);
            			startActivity(myIntent);
            			ElementView.this.finish();
            			break;
            		}           		
            	}
            }
        }
    }
}
