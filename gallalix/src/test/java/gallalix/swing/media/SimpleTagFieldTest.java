/*
 * Checks that SimpleTagField turns from a numeric field back into a text field when a text tag
 * follows a track number. It also checks that an IdentifiedChangeableFreetag built on the shown
 * freetag reports a maximum length of zero.
 */
package gallalix.swing.media;

import static org.junit.Assert.*;

import gallalix.media.util.ChangeableTag;
import gallalix.media.util.IdentifiedChangeableFreetag;

import org.junit.Test;

/** The tag fields of the ID tag dialog. */
public class SimpleTagFieldTest {

	@Test
	public void aNewTagKeepsItsTextAfterATracknumber() throws Exception {
		SimpleTagField field = new SimpleTagField(30);
		field.setTag(new ChangeableTag("tracknumber", "7", 1, 0));
		assertTrue(field.isNumericField());
		ChangeableTag title = new ChangeableTag("name", "Interview 2", 1, 0);
		// Setting the new tag must leave its own text unchanged as well as show it in the field.
		field.setTag(title);
		assertEquals("Interview 2", title.getText());
		assertEquals("Interview 2", field.getText());
		assertTrue(field.isTextField());
	}

	@Test
	public void aReadOnlyFreeTagWithoutValueHasLengthZero() {
		assertEquals(0, new IdentifiedChangeableFreetag(new ChangeableTag("freetag", "f4Title", 2, -2)).getMaxLength());
	}
}
