package de.peltato.bechem;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

public class ImageWatcher extends Activity{
	private ImageView image;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.imageview);
		// The single ImageView of the imageview layout receives the result.
		image = (ImageView) findViewById(R.id.imageview);
		// Without data in the intent nothing is loaded and the layout shows as inflated.
		if(getIntent().getDataString() != null){
			String imageName = getIntent().getDataString().replaceAll("img://", "").trim();
			Drawable d = null;
	        // The same name-to-resource pairs as ElementView's inline image getter, except its two
	        // preview images, which are not listed here and so show nothing.
	        if(imageName.equals("Drahtziehschmierstoffe.png"))
	        	d = getResources().getDrawable(R.drawable.drahtziehschmierstoffe);
	        else if(imageName.equals("Farbe-von-Schmierstoffen.png"))
	        	d = getResources().getDrawable(R.drawable.farbe_von_schmierstoff);
	        else if(imageName.equals("FE-9.png"))
		    	d = getResources().getDrawable(R.drawable.fe_9);
	        else if(imageName.equals("Fliessdruck-nach-Kesternich.png"))
		    	d = getResources().getDrawable(R.drawable.fliessdruck_nach_kesternich);
	        else if(imageName.equals("BEC-STRIBECKKURVE.png"))
		    	d = getResources().getDrawable(R.drawable.bec_stribeckkurve);
	        else if(imageName.equals("BEC-GLEITLACKE.png"))
		    	d = getResources().getDrawable(R.drawable.bec_gleitlacke);
	        else if(imageName.equals("Grenzflaechenspannung.png"))
		    	d = getResources().getDrawable(R.drawable.grenzflaechenspannung);
	        else if(imageName.equals("BEC-EXTREME-PRESSURE-SCHMIERSTOFFE.png"))
		    	d = getResources().getDrawable(R.drawable.bec_extreme_pressure_schmierstoffe);
	        else if(imageName.equals("BEC-ISO-VISKOSITAETSKLASSEN.png"))
		    	d = getResources().getDrawable(R.drawable.bec_iso_viskositaetsklassen);
	        else if(imageName.equals("Kinematische-Viskositaet.png"))
		    	d = getResources().getDrawable(R.drawable.kinematische_viskositaet);
	        else if(imageName.equals("BEC-KUEHLSCHMIERSTOFFE.png"))
		    	d = getResources().getDrawable(R.drawable.bec_kuehlschmierstoffe);
	        else if(imageName.equals("Metallbearbeitungsoel.png"))
		    	d = getResources().getDrawable(R.drawable.metallbearbeitungsoel);
	        else if(imageName.equals("BEC-PASTEN.png"))
		    	d = getResources().getDrawable(R.drawable.bec_pasten);
	        else if(imageName.equals("BEC-PENETROMETER.png"))
		    	d = getResources().getDrawable(R.drawable.bec_penetrometer);
	        else if(imageName.equals("Pitting.png"))
		    	d = getResources().getDrawable(R.drawable.pitting);
	        else if(imageName.equals("Rotations-Viskosimeter.png"))
		    	d = getResources().getDrawable(R.drawable.rotations_viskosimeter);
	        else if(imageName.equals("Salzspruehnebelpruefung.png"))
		    	d = getResources().getDrawable(R.drawable.salzspruehnebelpruefung);
	        else if(imageName.equals("BEC-SCHMIERFETTE.png"))
		    	d = getResources().getDrawable(R.drawable.bec_schmierfette);
	        else if(imageName.equals("Schwing-Reib-Verschleiss-Tribometer.png"))
		    	d = getResources().getDrawable(R.drawable.schwing_reib_verschleiss_tribometer);
	        else if(imageName.equals("Ubbelohde.png"))
		    	d = getResources().getDrawable(R.drawable.ubbellohde);
	        else if(imageName.equals("Vierkugel-Apparat.png"))
		    	d = getResources().getDrawable(R.drawable.vierkugel_apparat);
	        else if(imageName.equals("BEC-ISO-VISKOSITAETSKLASSEN.png"))
		    	d = getResources().getDrawable(R.drawable.bec_iso_viskositaetsklassen);
	        else if(imageName.equals("BEC-GLEITLACK-MIT-MIKROKAPSEL_A.png"))
		    	d = getResources().getDrawable(R.drawable.bec_gleitlack_mit_mikrokapsel_a);
	        else if(imageName.equals("BEC-GLEITLACK-MIT-MIKROKAPSEL_B.png"))
		    	d = getResources().getDrawable(R.drawable.bec_gleitlack_mit_mikrokapsel_b);
	        else if(imageName.equals("Infrarot-Spektroskopie.png"))
		    	d = getResources().getDrawable(R.drawable.infrarot_spektroskopie);
	        if(d!=null){
	        	// The cast requires every mapped resource to be a bitmap drawable such as a PNG.
	        	Bitmap bitmap =((BitmapDrawable)d).getBitmap();
	        	// landscape images are rotated to portrait
	        	if(bitmap.getWidth() > bitmap.getHeight()){
	        		// Example: an 800x600 bitmap is turned 90 degrees into a new 600x800 bitmap
	        		// with filtering on; square and portrait images are shown unchanged.
	        		Matrix m = new Matrix();
	        		m.postRotate(90);
	        		Bitmap outmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),m,true);
	        		image.setImageBitmap(outmap);
	        	}
	        	else{	        	
	        		image.setImageBitmap(bitmap);
	        	}
	        }
		}
	}
}
