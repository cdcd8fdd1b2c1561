/*
 * Tests HotSpots.lookup over a Vector of Properties, each with a Type, an Area and an optional
 * Room or URL link. The first region in list order that contains the point wins.
 */
package cchat.client.rooms;

import static org.junit.Assert.*;

import java.util.Properties;
import java.util.Vector;

import org.junit.Test;

/** Hotspot look-up over rect, poly and circ regions, edges included. */
public class HotSpotsTest {

	/**
	 * Builds one region's Properties; a null type or key leaves that entry out.
	 */
	static Properties region(String type, String area, String key, String link) {
		Properties p = new Properties();
		if (type != null)
			p.put("Type", type);
		p.put("Area", area);
		if (key != null)
			p.put(key, link);
		return p;
	}

	@Test
	public void findsTheFirstRegionUnderThePoint() {
		Vector v = new Vector();
		v.addElement(region("rect", "10,20 50,60", "Room", "hall"));
		v.addElement(region("poly", "100,100 140,100 100,140", "URL", "page.html"));
		v.addElement(region("circ", "200,200 20,0", null, null));
		v.addElement(region("oval", "0,0 300,300", "Room", "dropped"));
		v.addElement(region("rect", "0,0 300,300", "Room", "under"));
		HotSpots h = new HotSpots(v);
		// oval is not a known type, so only four of the five regions are kept.
		assertEquals("an unknown type is dropped", 4, h.regionCount());

		Region r = h.lookup(10, 20);
		assertEquals("hall", r.getLink());
		assertFalse(r.isURL());
		// x=50 lies on the first rect's right edge, so the point falls through to the full-area
		// rect.
		assertEquals("the right edge of a rect is outside", "under", h.lookup(50, 30).getLink());

		r = h.lookup(105, 105);
		assertEquals("page.html", r.getLink());
		assertTrue(r.isURL());

		// 220,200 is 20 from the centre 200,200, exactly the radius, so the circ matches; it has
		// no link key, so its link is empty.
		assertEquals("the circle's edge is inside", "", h.lookup(220, 200).getLink());
		assertEquals("under", h.lookup(215, 215).getLink());
		assertNull(h.lookup(301, 5));
	}
}
