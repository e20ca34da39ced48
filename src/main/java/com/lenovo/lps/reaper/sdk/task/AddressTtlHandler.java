/*
 * Collects the trimmed text of each Address element into a list and parses the trimmed text of the
 * TTL element as a long. startDocument must run first because it creates the list and the text
 * buffer. startElement clears the buffer, so each end tag sees only the text after the last start
 * tag.
 */
package com.lenovo.lps.reaper.sdk.task;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class AddressTtlHandler extends DefaultHandler {

	private long ttl;

	private List addresses;

	private StringBuilder textBuffer;

	AddressTtlHandler() {
	}

	public final List getAddresses() {
		return addresses;
	}

	public final long getTtl() {
		return ttl;
	}

	@Override
	public final void characters(char ac[], int ii, int jj) throws SAXException {
		super.characters(ac, ii, jj);
		// Text is appended rather than assigned because SAX may split one element's text over
		// several calls.
		textBuffer.append(ac, ii, jj);
	}

	@Override
	public final void endElement(String s, String s1, String s2)
			throws SAXException {
		super.endElement(s, s1, s2);

		if (s1.equalsIgnoreCase("Address")) {
			addresses.add(textBuffer.toString().trim());
		} else if (s1.equalsIgnoreCase("TTL")) {
			// Text that is not a number makes parseLong throw, and the exception ends the parse.
			ttl = Long.parseLong(textBuffer.toString().trim());
		}
	}

	@Override
	public final void startDocument() throws SAXException {
		super.startDocument();
		addresses = new ArrayList(1);
		textBuffer = new StringBuilder();
	}

	@Override
	public final void startElement(String s, String s1, String s2,
			Attributes attributes) throws SAXException {
		super.startElement(s, s1, s2, attributes);
		textBuffer.setLength(0);
	}
}
