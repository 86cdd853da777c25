package stein.picstitch.preview.search;

import java.util.Arrays;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

// Basic handler for XML
public abstract class XmlPathHandler extends DefaultHandler {
    /**
     * -1 means outside any element; the first startElement moves it to 0 for the root.
     */
    protected int    depth        = -1;
    /**
     * Stack of open element names indexed by depth; grows by doubling, so it has no fixed nesting
     * limit.
     */
    protected String[] elementNames = new String[16];
    /**
     * Text is gathered across characters calls, because SAX can split one text node over several
     * calls.
     */
    private StringBuffer textBuffer = new StringBuffer();

    @Override
    public void characters(char[] ch, int start, int length){
        textBuffer.append(ch, start, length);
    }

    @Override
    public void endElement(String namespaceUri, String localName, String qName) {
        // Path joins the names with dots, e.g. SearchSuggestion.Section.Item.Text for depth 3.
        String path = "";
        for (int i = 0; i <= depth; i++) {
           path += (i != 0 ? "." : "") + elementNames[i];
        }
        
        String text = textBuffer.toString();
        // Cleared at every end tag so text never leaks into the next element; in mixed content a
        // parent only gets the text after its last child.
        textBuffer.delete(0, textBuffer.length());
        
        onElementEnd(path, text.trim());
        // Depth drops after the callback so the path still contains the ending element.
        --depth;
    }
    
    /** Override this and catch elements that are ending. Element names are generated from
     * a parser keeping track of the XML tag nesting.
     * @param path     Name of the element that is ending, along with its ancestors
     * @param text Element's trimmed text content */
    public void onElementEnd(String path, String text) {}

    public void onElementStart(String path, Attributes attributes) {
    }

    @Override
    public void startElement(String namespaceUri, String localName, String qName, Attributes attributes) {
        // Falls back to localName when the parser gives no qualified name.
        String name = qName.length() > 0 ? qName : localName;
        ++this.depth;
        if (this.depth >= this.elementNames.length) {
            // Doubling: 16 slots become 32 when the seventeenth level opens.
            this.elementNames = Arrays.copyOf(this.elementNames, this.elementNames.length * 2);
        }
        this.elementNames[this.depth] = name;
        String path = "";
        for (int i = 0; i <= this.depth; i++) {
            path += (i != 0 ? "." : "") + this.elementNames[i];
        }
        
        this.onElementStart(path, attributes);
    }
}
