/*
 * Copies the text of Src, Link, Error, Id and ACU elements from SAX events into a ParseState.
 * startElement raises the flag for the element just opened, and characters stores the text and
 * lowers that flag. Src, Link, Error and Id text share one text slot, told apart only by whether
 * it came from Src.
 */
package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class ElementHandler extends DefaultHandler {
	private ParseState parser;

	ElementHandler(final ParseState parser) {
		this.parser = parser;
	}

	// Marks which element is open so that the following text goes to the right place
	public final void startElement(final String uri, final String localName,
			final String qName, final Attributes attributes) {
		// Names match only in their capitalized or all-lowercase form, so an element such as SRC
		// sets no flag.
		if ( qName.equals ( "Src" ) || qName.equals ( "src" ) )
			ParseState.setInSrc(parser, true);
		else if ( qName.equals ( "Link" ) || qName.equals ( "link" ) )
			ParseState.setInLink(parser, true);
		else if ( qName.equals ( "Error" ) || qName.equals ( "error" ) )
			ParseState.setInError(parser, true);
		else if ( qName.equals ( "Id" ) || qName.equals ( "id" ) )
			ParseState.setInId(parser, true);
		else if ( qName.equals ( "ACU" ) || qName.equals ( "acu" ) )
			ParseState.setInAcu(parser, true);
	}

	public final void characters(final char[] ch, final int start,
			final int length) {
		if (ParseState.isInSrc(parser)) {
			String str = new String(ch, start, length);
			ParseState.setTextIsSrc(parser, true);
			ParseState.setText(parser, str);
			// Clearing the flag here means only the first text event after the start tag is
			// stored.
			ParseState.setInSrc(parser, false);
		} else if (ParseState.isInLink(parser)) {
			String str = new String(ch, start, length);
			ParseState.setTextIsSrc(parser, false);
			ParseState.setText(parser, str);
			ParseState.setInLink(parser, false);
		} else if (ParseState.isInError(parser)) {
			String str = new String(ch, start, length);
			ParseState.setTextIsSrc(parser, false);
			ParseState.setText(parser, str);
			ParseState.setInError(parser, false);
		} else if (ParseState.isInId(parser)) {
			String str = new String(ch, start, length);
			ParseState.setTextIsSrc(parser, false);
			ParseState.setText(parser, str);
			ParseState.setInId(parser, false);
		} else if ( ParseState.isInAcu(parser) ) {
			// ACU text goes into a static field shared by every ParseState, not the per-parser
			// text slot.
			ParseState.acu = new String(ch, start, length);
			ParseState.setInAcu(parser, false);
		} 
	}
}
