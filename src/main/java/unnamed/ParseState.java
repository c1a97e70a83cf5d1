package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reads an <Ads> document through ElementHandler. The first ad's Src and Link become the top
 * banner and its click target, the second ad's the bottom ones; an Error document brings no
 * banners. AdsLoader swapped '?' and '@' for '*' and '^' before parsing, so they are put back in
 * each URL.
 */
final class ParseState {
    static String acu;
    private AdsLoader loader;
    private boolean inSrc, inLink, inError, inId, inAcu, textIsSrc, error;
    private String[] sources, links;
    private int srcCount, linkCount;

    ParseState(AdsLoader loader) {
        this.loader = loader;
    }

    final void parse(String xml) {
        // Fresh arrays each parse, so no earlier document's URLs carry over; at most two of each
        // are kept.
        sources = new String[2];
        links = new String[2];
        srcCount = linkCount = 0;
        error = false;
        try {
            // getBytes() encodes with the platform's default charset.
            SAXParserFactory.newInstance().newSAXParser().parse(
                    new ByteArrayInputStream(xml.getBytes()), new ElementHandler(this));
        } catch (Exception e) {
            // A document that fails to parse leaves the engine's banners unchanged.
            e.printStackTrace();
            return;
        }
        if (error) {
            return;
        }
        // Any Error text cancels both banners, even when Src elements were read.
        Engine engine = loader.host;
        Image image;
        // Src and Link are paired by position, so links[0] may be null if no Link came. A failed
        // fetch keeps the earlier image, link and flag.
        if (sources[0] != null && (image = fetchImage(sources[0])) != null) {
            engine.topImage = image;
            engine.topLink = links[0];
            // Set here to true, never back to false.
            Engine.topLoaded = true;
        }
        if (sources[1] != null && (image = fetchImage(sources[1])) != null) {
            engine.bottomImage = image;
            engine.bottomLink = links[1];
            Engine.bottomLoaded = true;
        }
    }

    private static Image fetchImage(String url) {
        try {
            HttpConnection connection = (HttpConnection) Connector.open(url);
            InputStream in = connection.openInputStream();
            try {
                return Image.createImage(in);
            } finally {
                in.close();
                connection.close();
            }
        } catch (IOException e) {
            System.out.println("Ad image not loaded: " + e);
            // Null tells parse to keep whatever banner was there before.
            return null;
        }
    }

    private static String restoreUrl(String text) {
        // "a.png*x=1^b" becomes "a.png?x=1@b". A '*' or '^' meant literally is changed as well.
        return text.replace('*', '?').replace('^', '@');
    }

    /**
     * Called while the element's flag is still set, so a text that is neither Src nor Link is an
     * Error (which cancels the banners) or an Id (which is ignored).
     */
    static void setText(ParseState state, String text) {
        // textIsSrc, not inSrc, selects Src text. A third Src or Link is dropped.
        if (state.textIsSrc) {
            if (state.srcCount < 2) {
                state.sources[state.srcCount++] = restoreUrl(text);
            }
        } else if (state.inLink) {
            if (state.linkCount < 2) {
                state.links[state.linkCount++] = restoreUrl(text);
            }
        } else if (state.inError) {
            // Id and Acu text fall through here and are ignored.
            state.error = true;
        }
    }

    static void setTextIsSrc(ParseState state, boolean value) {
        state.textIsSrc = value;
    }

    static void setInSrc(ParseState state, boolean value) {
        state.inSrc = value;
    }

    static boolean isInSrc(ParseState state) {
        return state.inSrc;
    }

    static void setInLink(ParseState state, boolean value) {
        state.inLink = value;
    }

    static boolean isInLink(ParseState state) {
        return state.inLink;
    }

    static void setInError(ParseState state, boolean value) {
        state.inError = value;
    }

    static boolean isInError(ParseState state) {
        return state.inError;
    }

    static void setInId(ParseState state, boolean value) {
        state.inId = value;
    }

    static boolean isInId(ParseState state) {
        return state.inId;
    }

    static void setInAcu(ParseState state, boolean value) {
        state.inAcu = value;
    }

    static boolean isInAcu(ParseState state) {
        return state.inAcu;
    }
}
