/*
 * Shows a contact form made of HTML-formatted intro texts, nine topic checkboxes, and free-text
 * and address fields. On send, it turns the entries into a plain-text message and hands it to an
 * email app through an ACTION_SEND intent. All setup happens in onCreate, which binds every view
 * to a field once. The two click listeners read those fields only later, on a click. Abort and
 * send both swap their button image to the pressed drawable and close the activity.
 */
package de.peltato.bechem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class ContactFormActivity extends Activity {

	private TextView content1;
	private TextView content2;
	private TextView content3;
	private ImageView abort;
	private ImageView send;
	private CheckBox cbMetall;
	private CheckBox cbUmform;
	private CheckBox cbSchwer;
	private CheckBox cbLebens;
	private CheckBox cbElektro;
	private CheckBox cbAuto;
	private CheckBox cbGleit;
	private CheckBox cbBio;
	private CheckBox cbSonstige;

	private EditText etSonstige;
	private EditText etMeinung;
	private EditText etAppMeinung;

	private EditText etFirma;
	private EditText etAnrede;
	private EditText etTitel;
	private EditText etVorname;
	private EditText etNachname;
	private EditText etPLZ;
	private EditText etStadt;
	private EditText etLand;
	private EditText etBranche;

	/**
	 * Binds the views and fills the three intro texts. The listeners registered here build and
	 * send the message, so the fields must be bound before a click can arrive.
	 */
	@Override
	public void onCreate(Bundle icicle)
	{

		super.onCreate(icicle);
		setContentView(R.layout.contactform);


		// Finde View elemente und befuelle sie
		cbMetall = (CheckBox) this.findViewById(R.id.checkbox1);
		cbUmform = (CheckBox) this.findViewById(R.id.checkbox2);
		cbSchwer = (CheckBox) this.findViewById(R.id.checkbox3);
		cbLebens = (CheckBox) this.findViewById(R.id.checkbox4);
		cbElektro = (CheckBox) this.findViewById(R.id.checkbox5);
		cbAuto = (CheckBox) this.findViewById(R.id.checkbox6);
		cbGleit = (CheckBox) this.findViewById(R.id.checkbox7);
		cbBio = (CheckBox) this.findViewById(R.id.checkbox8);
		cbSonstige = (CheckBox) this.findViewById(R.id.checkbox9);

		// The text in etSonstige goes into the message only while cbSonstige is checked.
		etSonstige = (EditText) this.findViewById(R.id.et_content_sonstige);
		etMeinung = (EditText) this.findViewById(R.id.et_content_meinung);
		etFirma = (EditText) this.findViewById(R.id.et_contact_company);
		etAnrede = (EditText) this.findViewById(R.id.et_gender);
		etTitel = (EditText) this.findViewById(R.id.et_contact_title);
		etVorname = (EditText) this.findViewById(R.id.et_contact_firstname);
		etNachname = (EditText) this.findViewById(R.id.et_contact_lastname);
		etPLZ = (EditText) this.findViewById(R.id.et_contact_postcode);
		etStadt = (EditText) this.findViewById(R.id.et_contact_town);
		etLand = (EditText) this.findViewById(R.id.et_contact_country);
		etBranche = (EditText) this.findViewById(R.id.et_contact_myindustry);
		etAppMeinung = (EditText) this.findViewById(R.id.et_content_app);

		content1 = (TextView) findViewById(R.id.contacttext);
		// Html.fromHtml renders the markup in the string resources as styled text. The send
		// listener reuses the second and third texts in the message, but strips the "<br>" tags
		// instead of rendering them.
		content1.setText(Html.fromHtml(getResources().getString(R.string.contactformtext1)));

		content2 = (TextView) findViewById(R.id.contacttext2);
		content2.setText(Html.fromHtml(getResources().getString(R.string.contactformtext2)));

		content3 = (TextView) findViewById(R.id.contacttext3);
		content3.setText(Html.fromHtml(getResources().getString(R.string.contactformtext3)));

		abort = (ImageView)findViewById(R.id.contact_abort);
		send = (ImageView)findViewById(R.id.contact_send);

		abort.setOnClickListener( new View.OnClickListener() {

			public void onClick(View v) {
				// The pressed image shows only briefly, because finish closes the form right away
				// and nothing is sent.
				abort.setImageResource(R.drawable.contact_btn_abort_pressed);
				finish();
			}
		});

		send.setOnClickListener( new View.OnClickListener() {

			public void onClick(View v) {
				send.setImageResource(R.drawable.contact_btn_send_pressed);
				// The message grows line by line. Each checked topic adds its label followed by "
				// 1" and a newline, and unchecked topics add nothing. For example, with only
				// checkboxes 2 and 5 checked, the message starts with two lines: the checkbox2text
				// label plus " 1", then the checkbox5text label plus " 1".
				String emailContent = "";

				if(cbMetall.isChecked())
					emailContent += getString(R.string.checkbox1text)+ " 1\n";
				if(cbUmform.isChecked())
					emailContent += getString(R.string.checkbox2text)+ " 1\n";
				if(cbSchwer.isChecked())
					emailContent += getString(R.string.checkbox3text)+ " 1\n";
				if(cbLebens.isChecked())
					emailContent += getString(R.string.checkbox4text)+ " 1\n";
				if(cbElektro.isChecked())
					emailContent += getString(R.string.checkbox5text)+ " 1\n";
				if(cbAuto.isChecked())
					emailContent += getString(R.string.checkbox6text)+ " 1\n";
				if(cbGleit.isChecked())
					emailContent += getString(R.string.checkbox7text)+ " 1\n";
				if(cbBio.isChecked())
					emailContent += getString(R.string.checkbox8text)+ " 1\n";
				// The "other" topic adds the user's own text after a colon instead of the " 1"
				// marker.
				if(cbSonstige.isChecked())
					emailContent += getString(R.string.checkbox9text)+ ": " + etSonstige.getText() + "\n";

				// The second intro text serves as a heading. Every literal "<br>" is removed and
				// the ends are trimmed, but other tags stay as written. No newline is added, so
				// the opinion text follows on the same line.
				emailContent += getString(R.string.contactformtext2).replaceAll("<br>", "").trim();
				emailContent += etMeinung.getText() + "\n";

				// The address block writes one "label: value" line per field. An empty field still
				// yields its line, with nothing after the colon.
				emailContent += getString(R.string.contact_company)+ ": " + etFirma.getText() + "\n";
				emailContent += getString(R.string.contact_gender)+ ": " + etAnrede.getText() + "\n";
				emailContent += getString(R.string.contact_title)+ ": " + etTitel.getText() + "\n";
				emailContent += getString(R.string.contact_firstname)+ ": " + etVorname.getText() + "\n";
				emailContent += getString(R.string.contact_lastname)+ ": " + etNachname.getText() + "\n";
				emailContent += getString(R.string.contact_postcode)+ ": " + etPLZ.getText() + "\n";
				emailContent += getString(R.string.contact_town)+ ": " + etStadt.getText() + "\n";
				emailContent += getString(R.string.contact_country)+ ": " + etLand.getText() + "\n";
				emailContent += getString(R.string.contact_myindustry)+ ": " + etBranche.getText() + "\n";

				emailContent += getString(R.string.contactformtext3).replaceAll("<br>", "").trim();
				emailContent += etAppMeinung.getText() + "\n";

				// Only the length is logged: the text holds the sender's name and address.
				Log.i("Text", emailContent.length() + " characters");
				// EXTRA_EMAIL expects a String array of recipients. Any app that handles
				// ACTION_SEND with text/plain may receive the message.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "contact@mail.example" });
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contactformtitle));
				intent.putExtra(Intent.EXTRA_TEXT, emailContent);
				startActivity(intent);
				// finish removes the form from the back stack, so returning from the mail app does
				// not bring the entries back.
				finish();
			}
		});
	}
}
