package lorrovan.lapnwave;

import static org.junit.Assert.*;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ContactUsTest extends AppTest {

    MainActivity main;

    void send(String name, String email, String phone, String comment) {
        type(main, R.id.name, name);
        type(main, R.id.email, email);
        type(main, R.id.num, phone);
        type(main, R.id.comment, comment);
        click(main, R.id.submit);
    }

    @Test
    public void aMessageIsSentAndTheFormCleared() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        choose(main, R.id.contact_us);
        send("Asha", "asha@mail.example", "9876543210", "When is the next mock?");
        waitForToast("We will get back to you shortly");
        assertEquals("When is the next mock?", portal.messages().get(0).get("comment"));
        assertEquals("9876543210", portal.messages().get(0).get("contact"));
        assertEquals("", ((EditText) main.findViewById(R.id.comment)).getText().toString());
    }

    @Test
    public void fieldChecksStopTheMessage() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        choose(main, R.id.contact_us);
        send("Asha", "asha@mail.example", "9876543210", "");
        assertEquals("All Fields are mandatory", ShadowToast.getTextOfLatestToast());
        send("Asha", "asha.mail", "9876543210", "Hi");
        assertEquals("Wrong Email Address", ShadowToast.getTextOfLatestToast());
        send("Asha", "asha@mail.example", "98765", "Hi");
        assertEquals("Enter correct phone number", ShadowToast.getTextOfLatestToast());
        assertTrue(portal.messages().isEmpty());
    }
}
