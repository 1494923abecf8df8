/*
 * Checks how PrintAPI maps logical coordinates to device units through a RecordingPeer. The peer's
 * device unit is 2 HIMETRIC across and 4 down, and its page starts at 30,40 with a size of 1000 by
 * 2000 units. last() reads back the newest recorded call without its colour and font suffix, so
 * each check sees only the coordinates.
 */
package com.fensalor.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Dimension;
import org.junit.jupiter.api.Test;

/** Mapping from logical to device units on a device of 2 by 4 HIMETRIC per unit, offset 30, 40. */
class PrintAPITest {
    private final RecordingPeer peer = new RecordingPeer(new Size(2, 4), new Rect(30, 40, 1000, 2000));
    private final PrintAPI api = new PrintAPI(peer);

    private String last() {
        String s = peer.calls.get(peer.calls.size() - 1);
        return s.substring(0, s.indexOf(" |"));
    }

    @Test
    void eachFixedMapModeScalesToTheDevice() throws Exception {
        // the page in HIMETRIC, as setMapMode measures it: 1000 device units of 2 HIMETRIC each
        assertEquals(2000, api.getViewSize().width, 0.001);
        api.drawRect(100, 100, 10, 10);
        // In the default HIMETRIC mode, x is 100/2 + 30 = 80 and y is 100/4 + 40 = 65; the sizes
        // 10/2 = 5 and 10/4 = 2.5 round to 5 and 3.
        assertEquals("drawRect 80 65 5 3", last());
        // Each row holds a mode followed by the expected device x and y of logical point 100,100.
        // For LOMETRIC, 100 units are 1000 HIMETRIC, so x = 500 + 30 = 530 and y = 250 + 40 = 290.
        int[][] modes = {{PrintAPI.MM_LOMETRIC, 530, 290}, {PrintAPI.MM_LOENGLISH, 1300, 675},
            {PrintAPI.MM_HIENGLISH, 157, 104}, {PrintAPI.MM_TWIPS, 118, 84}, {PrintAPI.MM_TEXT, 1794, 922}};
        for (int[] m : modes) {
            api.setMapMode(m[0]);
            api.drawLine(100, 100, 0, 0);
            assertEquals("drawLine " + m[1] + " " + m[2] + " 30 40", last(), "mode " + m[0]);
        }
        // In TEXT mode the view width is in points: 2000 HIMETRIC / (2540 / 72) ≈ 56.7.
        assertEquals(1000 * 2 / (2540F / 72), api.getViewSize().width, 0.01);
        assertThrows(Error.class, () -> api.setMapMode(99));
    }

    @Test
    void viewSizeAndOrigin() throws Exception {
        api.setMapMode(PrintAPI.MM_ISOTROPIC);
        // Isotropic scaling keeps both axes equal. A width of 100 over 1000 device units gives 10
        // units each, so the 2000-unit height becomes 200.
        api.setViewSize(new Size(100, 1));
        assertEquals(200, api.getViewSize().height, 0.001);
        api.setViewOrg(new PointX(10, 5));
        api.drawLine(0, 0, 100, 200);
        // The origin is added before scaling: x = 30 + (0 + 10) × 10 = 130 and y = 40 + 5 × 10 =
        // 90.
        assertEquals("drawLine 130 90 1130 2090", last());
        // Switching to a fixed mode resets the origin, and setting a view size in a fixed mode
        // switches to anisotropic.
        api.setMapMode(PrintAPI.MM_HIMETRIC);
        assertEquals(0, api.getViewOrg().x);
        api.setViewSize(new Size(50, 50));
        assertEquals(PrintAPI.MM_ANISOTROPIC, api.getMapMode());
        api.drawRect(0, 0, 50, 50);
        // Anisotropic 50 by 50 stretches over the whole 1000 by 2000 page.
        assertEquals("drawRect 30 40 1000 2000", last());
        api.setMapMode(PrintAPI.MM_ANISOTROPIC);
        // Choosing anisotropic again keeps the view size set before.
        assertEquals(50, api.getViewSize().width);
    }

    @Test
    void conversionsBetweenLogicalUnitsAndHimetric() throws Exception {
        api.setMapMode(PrintAPI.MM_TEXT);
        // 72 points are one inch, which is 2540 HIMETRIC.
        assertEquals(new Dimension(2540, 1270), api.lPToHIMETRIC(new Size(72, 36)));
        Size s = api.hIMETRICToLP(new Dimension(2540, 1270));
        assertEquals(72, s.width, 0.01);
        assertEquals(36, s.height, 0.01);
        assertEquals(2540, PrintAPI.toHIMETRIC(PrintAPI.MM_TEXT, 72));
        // 2540 HIMETRIC is one inch, which is 1440 twips.
        assertEquals(1440, PrintAPI.fromHIMETRIC(PrintAPI.MM_TWIPS, 2540), 0.01);
        api.setMapMode(PrintAPI.MM_LOMETRIC);
        api.setLineWidth(3);
        // 3 LOMETRIC is 30 HIMETRIC, and 30 / 2 per device unit gives 15.
        assertEquals(15, peer.getLineWidth());
        assertEquals(3, api.getLineWidth(), 0.001);
        // The peer makes 10 points 10 × 2540 / 72 / 4 + 0.5 = 88.7, or 88 units. 88 × 4 = 352
        // HIMETRIC, which is 35.2 LOMETRIC.
        assertEquals(35.3, api.getTextSize("ab").height, 0.2);
    }

    @Test
    void clearRectClearsAndDraw3DRectRestoresTheColor() {
        api.clearRect(100, 100, 10, 10);
        assertEquals("clearRect 80 65 5 3", last());
        api.draw3DRect(0, 0, 100, 100, true);
        // The first recorded call is clearRect, so draw3DRect leaves four recorded calls.
        assertEquals(4, peer.calls.size() - 1);
        assertEquals(java.awt.Color.black, peer.getColor());
    }
}
