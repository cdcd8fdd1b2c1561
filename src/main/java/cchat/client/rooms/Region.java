/*
 * Abstract base for clickable hotspot regions: each carries a link string, a comment and a flag
 * marking the link as a URL, while each subclass supplies its own hit test through isInside.
 */
package cchat.client.rooms;

abstract public class Region {
    private String link = "";
    private String comment = "";
    private boolean urlLink;
    
    public String getComment() {
        return this.comment;    
    }
    
    public void setComment(String s) {
        this.comment = s;    
    }
    
    public void setURL(boolean isURL) {
        this.urlLink = isURL;
    }

    public boolean isURL() {
        return this.urlLink;   
    }

    public String getLink() {
        return link;    
    }
    
    public abstract boolean isInside(java.awt.Point p);

    public void setLink(String s) {
        link = s;
    }
}
