/*
 * Builds an opensearch request for a search term on the Wikipedia site of a language picked by
 * index, downloads the XML reply and parses it with this object as the SAX handler. The
 * XmlPathHandler base turns element nesting into dotted paths and calls onElementStart and
 * onElementEnd. A Section.Item start creates a RankedItem, its Text, Description and Image
 * children fill it, and its end appends it to the list getItems returns. search must run before
 * getItems has content, and each non-empty download clears earlier items first.
 */
package stein.picstitch.preview.search;

import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import stein.picstitch.preview.locale.LanguageResolver;
import stein.picstitch.preview.model.RankedItem;

// Runs a Wikipedia opensearch query and collects the returned items
public final class WikiSearchHandler extends XmlPathHandler {

    private String      searchTerm;
    private int languageIndex;
    private int   limit;
    private Vector<RankedItem> items       = new Vector<RankedItem>();
    private RankedItem currentItem = null;
    
    public WikiSearchHandler(String query, int languageIndex) {
        this.searchTerm = query;
        this.languageIndex = languageIndex;
        // The limit caps results in the request and sizes the first read buffer at limit*1200
        // bytes.
        this.limit = 10;
    }
    
    public final Vector<RankedItem> getItems() {
        return this.items;
    }


    @Override
    public final void onElementEnd(String path, String text) {
        try {
            // Matching is by path suffix, so any path ending in Item.Text sets the name of the
            // item being built.
            if (path.endsWith("Item.Text")) {
                this.currentItem.name = text;
            } else if (path.endsWith("Item.Description")) {
                this.currentItem.summary = text;
            } else if (path.endsWith("Section.Item")) {
                // Items are added at their end tag, after their Text and Description children have
                // been applied.
                items.add(this.currentItem);
                this.currentItem = null;
            }
        } catch (Exception e) {
            if (text != null && text.length() > 0) {
                Log.e("fanapp", "ERROR in OpenSearchWikiSearchXMLHandler: parsing exception while handling &lt;" + path + "&gt; of item " + this.currentItem.name + ". Got: " + text);
            }
        }
    }
    
    @Override
    public final void onElementStart(String path, Attributes atts) {
        try {
            if (path.endsWith("Section.Item")) {
                this.currentItem = new RankedItem();
                this.currentItem.languageIndex = languageIndex;
            } else if (path.endsWith("Item.Image")) {
                // The URL is set before the sizes are parsed, so a missing or non-numeric width or
                // height still leaves it set; the exception is logged. A height of 0 leaves
                // aspectRatio unset, and width 50 with height 40 gives 1.25.
                this.currentItem.thumbnailUrl = atts.getValue("source");
                int width = Integer.parseInt(atts.getValue("width"));
                int height = Integer.parseInt(atts.getValue("height"));    
                if (height != 0 ) {
                    this.currentItem.aspectRatio = (float)width / (float)height;
                }
            }
        } catch (Exception e) {
            String errmsg = "ERROR in OpenSearchWikiSearchXMLHandler: parsing exception while handling &lt;" + path + "&gt;";
            if (this.currentItem != null) {
                errmsg += ". mCurrentItem = " + this.currentItem.name;
            }
            Log.e("fanapp", errmsg);
        }
    }


    /** Submit query to Wikipedia
     * @return 0 on success, 1 on an empty or failed response */
    public final int search() throws IOException {
        // The language code returned for the index becomes the Wikipedia subdomain.
        final String url = "http://" + LanguageResolver.languageCodeAt(this.languageIndex) + ".wikipedia.org/w/api.php?action=opensearch";
        // The term is URL-encoded as UTF-8 so spaces and non-ASCII characters survive in the
        // query.
        String query = url + "&search=" + URLEncoder.encode(this.searchTerm, "utf-8");
        query += "&limit=" + this.limit;
        query += "&format=xml";

        URL queryUrl = new URL(query);
        HttpURLConnection urlConnection = (HttpURLConnection) queryUrl.openConnection();
        urlConnection.setInstanceFollowRedirects(true);
        urlConnection.setRequestMethod("GET");
        urlConnection.connect();
                
        int response = urlConnection.getResponseCode();
        // Any status other than 200 is logged and returns 1.
        if (response == HttpURLConnection.HTTP_OK) {
            int xmlLength = urlConnection.getContentLength();
            byte[] xmlBytes;
            // Content-Length sets the first buffer size only when it is positive and below
            // limit*1200 (12000 bytes for limit 10); otherwise, including an unknown length of -1,
            // 12000 bytes are allocated.
            if(xmlLength > 0 && xmlLength < limit*1200)
                xmlBytes = new byte[xmlLength];
            else
                xmlBytes = new byte[limit*1200];
            int i = 0;
            DataInputStream dis = new DataInputStream(urlConnection.getInputStream());
            int b = dis.read();
            while(b != -1) {
                // When the buffer is full its size doubles, for example from 12000 to 24000, so a
                // body of any length fits.
                if (i == xmlBytes.length) {
                    byte[] grown = new byte[i * 2];
                    System.arraycopy(xmlBytes, 0, grown, 0, i);
                    xmlBytes = grown;
                }
                xmlBytes[i] = (byte)b; b = dis.read(); i++;
            }
            dis.close();
            // Copies exactly the i bytes read, so the decoded string has no trailing zero bytes.
            byte[] useBytes = new byte[i];
            for(int j = 0; j < i; j++) { useBytes[j] = xmlBytes[j]; }
            String xmlResult = new String(useBytes,"utf-8");
            
            // An empty body returns 1 before items are cleared, so earlier results remain.
            if (xmlResult.length() == 0) {
                Log.e("fanapp", "ERROR in OpenSearchWikiSearchXMLHandler: Got 0-length xmlResult when connecting to " + query);
                return 1;
            }
            
            items.clear();
            // indexOf gives -1 when there is no declaration and 0 when the body starts with it; in
            // both cases the whole body is parsed.
            int xmlStart = xmlResult.indexOf("<?xml");
            if (xmlStart > 0) {
                xmlResult = xmlResult.substring(xmlStart); // skip html headers and such 
            }
            // Any parse failure is caught and logged, and search still returns 0 with whatever
            // items were collected before the failure.
            try {
                SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
                XMLReader reader = parser.getXMLReader();
                try {
                    // Remote XML must not pull in external entities
                    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (SAXException e) {
                    // parser does not support switching these features
                }
                // Callbacks come to this object, so onElementStart and onElementEnd fill items
                // during parse.
                reader.setContentHandler(this);
                InputSource inSource = new InputSource(new StringReader(xmlResult));
                reader.parse(inSource);
                
            } catch (Throwable e) {
                // Logs at most the first and last 10 characters of the body.
                Log.e("fanapp", "ERROR in OpenSearchWikiSearchXMLHandler.Parse(): " + e.toString() + ". xmlstart=" + xmlResult.substring(0, Math.min(10, xmlResult.length())) + ". xmlend=" + xmlResult.substring(Math.max(0, xmlResult.length() - 10)));
            }
        } else {
            Log.e("fanapp", "ERROR in OpenSearchWikiSearchXMLHandler: Got rc=" + response + " when connecting to " + query);
            return 1;
        }

        return 0;
    }

}
