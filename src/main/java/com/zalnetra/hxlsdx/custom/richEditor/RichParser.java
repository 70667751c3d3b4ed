/*
 * Static helpers: parse fills a RichEditor from markup by running a RichTagHandler over a TagSoup
 * SAX reader, and toHtml hands the work to the editor itself.
 */
package com.zalnetra.hxlsdx.custom.richEditor;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class RichParser {
    private static final String TAG = RichParser.class.getSimpleName();

    private RichParser() {
    }

    public static void parse(RichEditor toEditor, String html) {
        try {
            XMLReader parser = XMLReaderFactory.createXMLReader("org.ccil.cowan.tagsoup.Parser");
            RichTagHandler handler = new RichTagHandler(toEditor, html, parser);
            handler.convert();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

    public static String toHtml(RichEditor editor) {
        return editor.toHtml();
    }
}
