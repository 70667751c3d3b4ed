package com.zalnetra.hxlsdx.custom.richEditor;

import android.text.SpannableStringBuilder;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.StringReader;

/**
 * Rebuilds a RichEditor from the HTML its toHtml writes: text with a line break per br, and an
 * image per img (src, width, height). Each text box ends in one br, which is not kept as text.
 */
public class RichTagHandler extends DefaultHandler {
    private final RichEditor editor;
    private final String html;
    private final XMLReader parser;
    private final StringBuilder text = new StringBuilder();

    public RichTagHandler(RichEditor editor, String html, XMLReader parser) {
        this.editor = editor;
        this.html = html;
        this.parser = parser;
    }

    public void convert() {
        parser.setContentHandler(this);
        try {
            parser.parse(new InputSource(new StringReader(html)));
        } catch (IOException | SAXException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if ("br".equalsIgnoreCase(localName)) {
            text.append('\n');
        } else if ("img".equalsIgnoreCase(localName)) {
            // A text box goes first, so the image has a box to be placed by.
            flushText();
            editor.addImageView(attributes.getValue("src"), toInt(attributes.getValue("width")), toInt(attributes.getValue("height")));
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endDocument() {
        flushText();
    }

    private void flushText() {
        if (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
            text.setLength(text.length() - 1);
        }
        editor.addEditText(new SpannableStringBuilder(text));
        text.setLength(0);
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
