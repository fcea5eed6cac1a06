/*
 * Builds SDK pages and styled text directly, without putting them on the phone screen, and checks
 * the widget trees the parser produces. One test loads the login page file with a filled
 * LoginFormBean and reads back the bound input fields, the checkbox, the button and a soft item.
 * The other test gives a TextArea styled markup, lays it out at width 200 and walks its children
 * along the sibling chain. Both tests start the emulator's MIDlet before building anything.
 */
package belrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testsupport.Emulator;

/** Pages and rich text built from markup by the SDK's parser. */
public class SdkPagesTest {
    @Test
    public void theLoginPageFileBuildsItsWidgetsBoundToTheForm() {
        Emulator.midlet();
        LoginFormBean form = new LoginFormBean();
        form.setUserName("tester");
        form.setPassword("secret");
        // The remember flag is passed as the string "false", and the checkbox is expected to come
        // out unchecked.
        form.setRemember("false");
        XmlPage page = Display2.loadPage("/xml/login/login.xml", form);

        InputField account = (InputField) page.root.findWidget("account");
        InputField password = (InputField) page.root.findWidget("password");
        assertEquals("tester", account.getText());
        assertEquals("secret", password.getText());
        // getText keeps the real value, while the displayed text has one asterisk per character:
        // six for "secret".
        assertEquals("******", password.getDisplayText());
        assertFalse(((Checkbox) page.root.findWidget("remember")).isChecked());
        assertTrue(page.root.findWidget("login") instanceof Button);
        assertEquals("退出", page.softItem(64).getAttribute("text"));
        // the login type choice is offered only when the model says so
        Widget typeButton = page.root.firstChild.firstChild.nextSibling;
        assertEquals("button", typeButton.getTagName());
        assertFalse(typeButton.isVisible());
    }

    @Test
    public void styledTextBecomesWordsBreaksAndLinks() {
        Emulator.midlet();
        TextArea text = new TextArea();
        text.setAttribute("styled", "true");
        text.setText("<b>Pay</b> now<br/><a href=\"http://pay.example/\">help &amp; more</a>");
        // The words, the break and the link are checked as children only after layout has run.
        text.layout(200);

        TextNode bold = (TextNode) text.firstChild;
        assertEquals("Pay", bold.getText());
        assertTrue(bold.getFont().isBold());
        // The break is three siblings after the bold word; the nodes for " now" sit between them
        // and are not checked.
        Widget lineBreak = text.firstChild.nextSibling.nextSibling.nextSibling;
        assertEquals("break", lineBreak.getType());
        Button link = (Button) lineBreak.nextSibling;
        assertEquals("hyperlink", link.getTagName());
        // The &amp; entity comes out as a plain ampersand in the link's text node.
        assertEquals("help & more", ((TextNode) link.firstChild).getText());
    }
}
