/*
 * Fetches an ad feed over HTTP and either passes it to a parser or falls back to the engine's
 * alternate banner images. The constructor first settles a device identifier kept in a record
 * store and pads it toward 15 characters, then creates the parser, so loadAds relies on
 * construction having finished. loadAds picks a URL and calls getDataFromUrl, which sets adsLoaded
 * to true only after a complete read. The static adIndex records which of the engine's URLs
 * answered.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStoreException;

final class AdsLoader {
    protected Engine host;
    private ParseState parser;
    /**
     * Static and shared by every instance; the constructor overwrites it with the stored or newly
     * made identifier after padding.
     */
    protected static String imei = "358584031043848";
    /**
     * Fixed fallback User-Agent; getDataFromUrl rebuilds the header from system properties on each
     * request and returns to this same text only if that throws.
     */
    private String userAgent =
            "Nokia5800d-1b/20.2.014; Profile/MIDP-2.1 " +
                    "Configuration/CLDC-1.1";
    private NameStore imeiStore;
    /**
     * Raw stored value before padding; the constructor compares it with "Error", the text
     * NameStore returns when it cannot read a record.
     */
    protected static String previousImei = "";
    /**
     * Index into host.urls of the source tried last; loadAds steps it from 0 up to 2 and resets it
     * to 0 on fallback.
     */
    protected static int adIndex = 0;
    /**
     * Cleared by getDataFromUrl before network work and set only after a full read, so loadAds can
     * tell a real body from a fallback string.
     */
    private boolean adsLoaded = false;

    protected AdsLoader(Engine engine) {
        this.host = engine;
        try {
            new Watcher(this);
            imeiStore = new NameStore("imAddImei");
            // The first run stores the current time in milliseconds as the identifier. Later runs
            // read it back, and "Error" from the store becomes "0".
            if (imeiStore.hasRecords()) {
                imei = imeiStore.readName();
            } else {
                Date dateStamp = new java.util.Date();
                imei = dateStamp.getTime() + "";
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                try {
                    dos.writeUTF(imei);
                    byte[] record = baos.toByteArray();
                    // This branch runs when hasRecords said no; if the store still reports
                    // records, record 1 is overwritten instead of adding another.
                    if (imeiStore.recordStore.getNumRecords() == 0) {
                        imeiStore.recordStore.addRecord(record, 0, record.length);
                    } else {
                        System.out.println("set record name = " + imei);
                        imeiStore.recordStore.setRecord(1, record, 0, record.length);
                    }
                } catch (IOException ioe) {
                    System.out.println(ioe);
                    ioe.printStackTrace();
                } catch (RecordStoreException rse) {
                    System.out.println(rse);
                    rse.printStackTrace();
                }
            }
            previousImei = imei;
            // A 13-digit millisecond stamp gains two characters from padImei and reaches 15.
            AdsLoader.imei = padImei(false, imei);
            if (previousImei.equals("Error")) {
                AdsLoader.imei = "0";
            }
            // Any exception before this point leaves parser null; the parse call in loadAds then
            // throws, and its NullPointerException handler absorbs it.
            parser = new ParseState(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the characters at odd indexes, within twice the shortfall from 15, then zeros. For
     * "1234567890123" (13 characters) the bound is 4, so indexes 1 and 3 add '2' and '4', giving
     * "123456789012324". The zero loop compares its rising counter with the shrinking gap, so it
     * adds about half the gap: a 7-character string ends at 11. Ids of 15 or more characters come
     * back unchanged.
     */
    private static String padImei(final boolean flag, final String id) {
        int length = id.length();
        String padded = id;
        char[] chars = id.toCharArray();
        for (int i = 0; i < (15 - length) << 1 && i <=
                chars.length - 1; i++) {
            if (i % 2 != 0) {
                padded = padded + chars[i];
            }
        }
        for (int i = 0; i < 15 - padded.length(); i++) {
            padded = padded + "0";
        }
        return padded;
    }

    /**
     * Keeps url from its third '/' onward and puts baseUrl in front. For a url with a host part
     * and path "/ads/x", the third slash starts the path, so baseUrl + "/ads/x" is returned. With
     * fewer than three slashes pathStart stays 0 and the whole url is appended.
     */
    protected static String buildUrl(final String url, final String baseUrl) {
        char[] chars = url.toCharArray();
        int slashes = 0, pathStart = 0;
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '/') {
                slashes = slashes + 1;
            }
            if (slashes >= 3) {
                pathStart = i;
                break;
            }
        }
        return baseUrl + url.substring(pathStart, url.length());
    }

    protected final void loadAds() {
        String url, result;
        try {
            // Nothing is fetched while the engine is not running, and host images and links stay
            // untouched.
            if (!Engine.isRunning()) {
                return;
            }
            // A base address longer than 3 characters that starts with the plain HTTP scheme
            // redirects only host.urls[0]; no other entry is tried in that case.
            if (host.baseUrl != null &&
                    host.baseUrl.length() > 3 &&
                    host.baseUrl.startsWith("http://")) {
                url = host.urls[0];
                url = AdsLoader.buildUrl(url, host.baseUrl);
                result = getDataFromUrl(url);
            } else {
                // Each further step runs only if the previous answer did not start with "<Ads>",
                // so host.urls needs three entries when the first two fail; an index past the end
                // lands in the generic handler and leaves the banners unchanged.
                AdsLoader.adIndex = 0;
                result = getDataFromUrl(host.urls[AdsLoader.adIndex]);
                if (AdsLoader.adIndex == 0 &&
                        !result.startsWith("<Ads>")) {
                    AdsLoader.adIndex = AdsLoader.adIndex + 1;
                    result = getDataFromUrl(host.urls[AdsLoader.adIndex]);
                }
                if (AdsLoader.adIndex == 1 &&
                        !result.startsWith("<Ads>")) {
                    AdsLoader.adIndex = AdsLoader.adIndex + 1;
                    result = getDataFromUrl(host.urls[AdsLoader.adIndex]);
                }
            }
            // Only a fully read body beginning with "<Ads>" is parsed; anything else, including
            // "Nodata", leads to the alternate banners.
            if (adsLoaded && !result.equals("Nodata") &&
                    result.startsWith("<Ads>")) {
                // '?' becomes '*' and '@' becomes '^' before parsing, so the parser never receives
                // those two characters.
                String xmlCode = result.replace('?',
                        '*');
                xmlCode = xmlCode.replace('@', '^');
                parser.parse(xmlCode);
                return;
            } else {
                // fallbackMode is always 0, so the alternate images are always kept in their
                // normal top and bottom slots.
                AdsLoader.adIndex = 0;
                int fallbackMode;
                fallbackMode = 0;
                if (fallbackMode == 0) {
                    host.topImage = host.altTopImage;
                    host.bottomImage = host.altBottomImage;
                } else {
                    host.topImage = host.altBottomImage;
                    host.bottomImage = host.altTopImage;
                }
                // The fallback path still marks both banners as loaded, pointing both links at
                // the fixed portal page.
                Engine.topLoaded = true;
                Engine.bottomLoaded = true;
                host.topLink = "http://portal.example/scms/wap/index.aspx";
                host.bottomLink = "http://portal.example/scms/wap/index.aspx";
            }
        } catch (NullPointerException e) {
            System.out.println("NullPointerException in getStream =" +
                    e);
        } catch (Exception e) {
            System.out.println("NullPointerException in getStream =" +
                    e);
        }
    }

    /**
     * Returns the whole response body as text. It returns "Nodata" for a null url, for the literal
     * text "null", and for any failure while opening, setting the header, connecting or reading.
     * An IOException that reaches the outer handler, such as one from close, gives "Nodata *".
     * Each byte becomes one char, so multibyte text is not decoded.
     */
    private String getDataFromUrl(String url) {
        String getStrPage = null;

        if ((url == null) || url.equals("null")) {
            getStrPage = "Nodata";
            return getStrPage;
        }
        HttpConnection connection;
        InputStream inputStream;
        String url1 = "";
        int rod = 0;
        try {
            // Cleared after the null check, so a null url keeps the previous value while every
            // later return leaves it false.
            adsLoaded = false;
            url1 = url;
            System.out.println(" For Ads getDataFromUrl =  " +
                    url1);
            StringBuffer strBuffer;
            strBuffer = new StringBuffer();
            connection = null;
            inputStream = null;
            try {
                connection =
                        (HttpConnection) Connector.open(url1);
            } catch (Exception ex4) {
                connection = null;
                getStrPage = "Nodata";
                return getStrPage;
            }
            try {
                // Rebuilt from the platform, profile and configuration properties on each call;
                // the fixed text is used only when reading them throws.
                userAgent = System.getProperty("microedition.platform")
                        + ";Profile/" + System.getProperty("microedition.profiles")
                        + " Configuration/" +
                        System.getProperty("microedition.configuration");
            } catch (Exception ex42) {
                userAgent =
                        "Nokia5800d-1b/20.2.014; Profile/MIDP-2.1 Configuration/CLDC-1.1";
            }
            try {
                connection.setRequestProperty("User-Agent",
                        userAgent);
            } catch (Exception ex4) {
                if (connection != null) {
                    connection.close();
                }
                getStrPage = "Nodata";
                return getStrPage;
            }
            try {
                inputStream = connection.openInputStream();
            } catch (IOException ex2) {
                if (connection != null) {
                    connection.close();
                }
                getStrPage = "Nodata";
                return getStrPage;
            }
            try {
                // With a known length exactly len reads are made, and end-of-stream results are
                // skipped rather than ending the loop. With length -1 it reads until end of
                // stream.
                long len = connection.getLength();
                if (len != -1) {
                    for (int i = 0; i < len; i++) {
                        if ((rod =
                                inputStream.read()) !=
                                -1) {
                            strBuffer.append((char) rod);
                        }
                    }
                } else {
                    while ((rod =
                            inputStream.read()) != -1)
                    {
                        inputStream.available();
                        strBuffer.append((char) rod);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                getStrPage = "Nodata";
                return getStrPage;
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (connection != null) {
                connection.close();
            }
            // Set only after both streams are closed without error.
            adsLoaded = true;
            getStrPage = strBuffer.toString();
        } catch (ConnectionNotFoundException cnfe) {
            cnfe.printStackTrace();
            getStrPage = "Nodata";
        } catch (SecurityException se) {
            se.printStackTrace();
            getStrPage = "Nodata";
        } catch (IOException ie) {
            ie.printStackTrace();
            getStrPage = "Nodata *";
        } catch (Exception e) {
            e.printStackTrace();
            getStrPage = "Nodata";
        }
        return getStrPage;
    }
}
