/*
 * Checks that TabInfoActivity links the phone, mail and web address in its imprint and that its
 * five buttons fire the expected intents and swap their icons. It also checks that
 * ContactFormActivity builds a mail from the ticked boxes and typed fields in a fixed order, and
 * that its abort button sends nothing. tap() clicks a view and returns the intent it started, or
 * null.
 */
package de.peltato.bechem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The info tab and the contact form. */
@RunWith(RobolectricTestRunner.class)
public class InfoAndContactTest {

    private static Intent tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Returns null when the click started nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    private static int image(Activity a, int id) {
        // Gives the resource id the shown drawable was created from, so icons can be compared by
        // id.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    @Test
    public void infoTabLinksTheImprintAndStartsEachButtonsAction() {
        ActivityController<TabInfoActivity> c = Robolectric.buildActivity(TabInfoActivity.class).setup();
        TabInfoActivity a = c.get();
        TextView imprint = a.findViewById(R.id.impressumtext);
        assertTrue(imprint.getText().toString().startsWith("Impressum"));
        StringBuilder urls = new StringBuilder();
        for (URLSpan span : ((Spanned) imprint.getText()).getSpans(0, imprint.length(), URLSpan.class))
            urls.append(span.getURL()).append(' ');
        // The spans follow their order in the text, phone, mail and then web, and each is followed
        // by a space from the builder.
        assertEquals("tel:+4900000000 mailto:contact@lubricants.example http://www.example.org ", urls.toString());

        Intent mail = tap(a, R.id.info_mail);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"contact@lubricants.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Intent phone = tap(a, R.id.info_phone);
        assertEquals(Intent.ACTION_VIEW, phone.getAction());
        assertEquals("tel:+4900000000", phone.getDataString());
        assertEquals(ContactFormActivity.class.getName(), tap(a, R.id.info_contact).getComponent().getClassName());
        Intent video = tap(a, R.id.info_video);
        assertEquals(VideoWatcher.class.getName(), video.getComponent().getClassName());
        assertEquals("mov:///unternehmensfilm.mp4", video.getDataString());
        Intent recommend = tap(a, R.id.info_recommend);
        assertEquals(Intent.ACTION_SEND, recommend.getAction());
        assertEquals(a.getString(R.string.recommend_title), recommend.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(a.getString(R.string.recomment_text), recommend.getStringExtra(Intent.EXTRA_TEXT));

        int[] ids = {R.id.info_mail, R.id.info_phone, R.id.info_contact, R.id.info_video, R.id.info_recommend};
        int[] pressed = {R.drawable.info_mail_pressed, R.drawable.info_call_pressed, R.drawable.info_contact_pressed,
                R.drawable.info_video_pressed, R.drawable.info_recommend_pressed};
        int[] normal = {R.drawable.info_mail, R.drawable.info_call, R.drawable.info_contact,
                R.drawable.info_video, R.drawable.info_recommend};
        // After being tapped, each button still shows its pressed icon.
        for (int i = 0; i < ids.length; i++) assertEquals(pressed[i], image(a, ids[i]));
        // Resuming the activity resets all five icons to normal.
        c.pause().resume();
        for (int i = 0; i < ids.length; i++) assertEquals(normal[i], image(a, ids[i]));
    }

    @Test
    public void sendMailsTheTickedInterestsAndFieldsInTheirOrder() {
        ContactFormActivity a = Robolectric.setupActivity(ContactFormActivity.class);
        ((CheckBox) a.findViewById(R.id.checkbox2)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.checkbox8)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.checkbox9)).setChecked(true);
        // Three boxes are ticked; the expected text lists two interest lines with a 1 and a
        // Sonstiges line that carries this typed text.
        type(a, R.id.et_content_sonstige, "Windkraft");
        type(a, R.id.et_content_meinung, "Gut");
        type(a, R.id.et_contact_company, "Muster GmbH");
        type(a, R.id.et_gender, "Frau");
        type(a, R.id.et_contact_firstname, "Erika");
        type(a, R.id.et_contact_lastname, "Mustermann");
        type(a, R.id.et_contact_postcode, "12345");
        type(a, R.id.et_contact_town, "Musterstadt");
        type(a, R.id.et_contact_country, "Deutschland");
        type(a, R.id.et_contact_myindustry, "Energie");
        type(a, R.id.et_content_app, "Praktisch");
        Intent mail = tap(a, R.id.contact_send);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"contact@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Kontaktformular", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Each field goes on its own line after its label. The title field was never typed in but
        // keeps its label, and the two opinion headings have no space after the colon.
        assertEquals("Umformtechnik 1\nBio-Schmierstoffe 1\nSonstiges: Windkraft\n"
                + "Ihre Meinung zu Schmierstoffen:Gut\n"
                + "Firma: Muster GmbH\nAnrede: Frau\nTitel: \nVorname: Erika\nNachname: Mustermann\n"
                + "PLZ: 12345\nOrt: Musterstadt\nLand: Deutschland\nBranche: Energie\n"
                + "Ihre Meinung zu dieser App:Praktisch\n", mail.getStringExtra(Intent.EXTRA_TEXT));
        // The typed personal details must not reach the log.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg.contains("Mustermann"));
        // Sending also closes the form.
        assertTrue(a.isFinishing());
    }

    @Test
    public void nothingTickedStartsWithTheOpinionHeading() {
        ContactFormActivity a = Robolectric.setupActivity(ContactFormActivity.class);
        // With no box ticked, the body starts straight at the opinion heading, and empty fields
        // still keep their labels.
        assertTrue(tap(a, R.id.contact_send).getStringExtra(Intent.EXTRA_TEXT).startsWith("Ihre Meinung zu Schmierstoffen:\nFirma: \n"));
    }

    @Test
    public void abortClosesTheFormAndSendsNothing() {
        ContactFormActivity a = Robolectric.setupActivity(ContactFormActivity.class);
        // Abort starts nothing, so tap() returns null.
        assertNull(tap(a, R.id.contact_abort));
        assertTrue(a.isFinishing());
    }
}
