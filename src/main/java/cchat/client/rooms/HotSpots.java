package cchat.client.rooms;

/**The image map hotspot look-up table.
 *
 * <pre>
 *  Methods:
 *      <a href="#HotSpots()">HotSpot</a>
 *      <a href="#HotSpots(java.util.Vector)">HotSpot</a>
 *      <a href="#regionCount()">regionCount</a>  
 *      <a href="#clear()">clear</a>  
 *      <a href="#getRegion(int)">getRegion</a>  
 *      <a href="#lookup(int,int)">lookup</a>
 *      <a href="#offset(int,int)">offset</a>  
 * </pre>
 */
public class HotSpots {
    /**
     * Holds Region objects in input order. lookup returns the first match, so earlier regions win
     * where regions overlap.
     */
    private java.util.Vector hotspots;
    /**
     * Added to every lookup point before the hit test.
     */
    private int xoffset,yoffset;
private String comment;
    
/**Reuturn the number of regions in our hotspots.
 */
public int regionCount() {
    return hotspots.size();
}
   
    /**Construct a new HotSpot look-up table.
     */
    public HotSpots() {
        clear();
        offset(0,0);
    }
    
    /**Construct a new hotspot look-up table.
     * @param regions a vector of properties to be parsed into hotspots from
     *                each region embeded in under the property "Area". The
     *                comment property is considered the link comment, and
     *                the room property is the target link.
     */
    public HotSpots(java.util.Vector regions) {
        // Sets an empty table and zero offsets before any region is parsed.
        this();
        Region reg = null;
        int offset = 0;

        for (int i=0; i<regions.size(); i++) {
            reg = null;
            try {
                java.util.Properties p = 
                    (java.util.Properties)regions.elementAt(i);
                // Area is whitespace-separated "x,y" pairs, e.g. "10,20 50,60". A missing Area
                // makes the tokenizer throw, and the region is dropped.
                String area = p.getProperty("Area");
                java.util.StringTokenizer st
                    = new java.util.StringTokenizer(area);
                int ptCount = st.countTokens();
                int[] x = new int[ptCount];
                int[] y = new int[ptCount];
                java.awt.Point[] roomPoints = new java.awt.Point[2];
                
                // scan all points
                for (int j=0; j<ptCount; j++) {
                    java.util.StringTokenizer coord
                        = new java.util.StringTokenizer(st.nextToken(),",");
                    // A bad number leaves 0 in that slot, but the point still counts toward
                    // ptCount.
                    try {
                        x[j] = Integer.parseInt(coord.nextToken());
                        y[j] = Integer.parseInt(coord.nextToken());
                    } catch(Exception e) {}
                    // rect and circ read only the first two points.
                    if (j < 2) {
                        roomPoints[j] = new java.awt.Point(x[j],y[j]);
                    }
                }
                              
                boolean isURL=false;
                String link = p.getProperty("Room");
                // Room takes priority over URL. isURL is true whenever Room is absent, even if URL
                // is absent too.
                if (link == null) {
                    link = p.getProperty("URL");
                    isURL=true;
                }
                if (link==null) link = "";
                String comment = p.getProperty("Comment");
                if (comment==null) comment = "";
                
                String type = p.getProperty("Type");
                if (type != null) {
                    // The second point is the opposite corner: "10,20 50,60" gives origin (10,20)
                    // and size 40x40.
                    if (type.equalsIgnoreCase("rect")) 
                        reg = new Rect(roomPoints[0],
                            new java.awt.Dimension(roomPoints[1].x-roomPoints[0].x,
                                roomPoints[1].y-roomPoints[0].y));
                    if (type.equalsIgnoreCase("poly"))
                        reg = new Poly(x,y,ptCount);
                    if (type.equalsIgnoreCase("circ")) {
                        // Circ gets the first point and only the x of the second point.
                        reg = new Circ(roomPoints[0],roomPoints[1].x);
                    }
                }
                // A missing or unknown Type leaves reg null, and a rect or circ with fewer than
                // two points hits a null point. Both throw here, so that region is dropped.
                reg.setLink(link);
                reg.setComment(comment);
                reg.setURL(isURL);
            } catch (Exception e) {}
            // Only fully built regions are added.
            if (reg!=null) hotspots.addElement(reg);
        }
    }

    /**Return the link embedded in the requested region.
     * @param idx the index of the region to get the link from
     * @return the text of the link embedded in the specified region
     * @exception ArrayIndexOutOfBoundsException the specified index 
     *                                           does not exist
     */
    public String getRegion(int idx) throws ArrayIndexOutOfBoundsException {
        // Returns only the link text, not the comment or the URL flag.
        return ((Region)hotspots.elementAt(idx)).getLink();
    }
    
    /**Delete all information about the hotspots.
     */
    public void clear() {
        hotspots = new java.util.Vector();
    }
    
    /**Return the region we encounter at the requested coordinates.
     * @param x the x coordinate to lookup
     * @param y the y coordinate to lookup
     * @return the region under out point, or null if we encounter no region
     */
    public Region lookup(int x, int y) {
        Region result = null;
        // Moves the query point into the map's coordinates.
        x += xoffset;
        y += yoffset;

        // Stops at the first hit. A region whose test throws counts as a miss.
        for (int i=0; i<regionCount(); i++) {
            try {
                Region reg = (Region)hotspots.elementAt(i);
                if (reg.isInside(new java.awt.Point(x,y))) {
                    result = reg;
                    break;
                }
            } catch(Exception e) {}
        }
        return result;
    }
    
    /**Set the offset by which we translate the specified look-up coordinates
     * by.
     * @param x the offset on the x axis we should use
     * @param y the offset on the y axis we should use
     */
    public void offset(int x, int y) {
        xoffset = x;
        yoffset = y;
    }
}
