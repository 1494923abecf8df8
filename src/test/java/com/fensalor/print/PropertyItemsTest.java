/*
 * Checks the bounds each property item enforces, that measure items hold HIMETRIC, and that
 * PropertyPages.isDirty skips null pages and reports any dirty item.
 */
package com.fensalor.print;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PropertyItemsTest {
    @Test
    void itemsValidateTheirBounds() {
        PropertyIntItem i = new PropertyIntItem("i", 10, 0, 10);
        // Bounds are inclusive: 10 passes within 0..10, and 11 fails.
        assertDoesNotThrow(i::validate);
        i.value = 11;
        assertThrows(Exception.class, i::validate);
        PropertyFloatItem f = new PropertyFloatItem("f", 0, 1.5, -1.5);
        assertDoesNotThrow(f::validate);
        // The item is created with 1.5 and then -1.5 as its bounds and accepts 0; -1.6 lies
        // outside them.
        f.value = -1.6;
        assertThrows(Exception.class, f::validate);
        // A null font is refused unless the third argument is true.
        assertThrows(Exception.class, new PropertyFontItem("font", null, false)::validate);
        assertDoesNotThrow(new PropertyFontItem("font", null, true)::validate);
        // A null colour is rejected at construction with an Error.
        assertThrows(Error.class, () -> new PropertyColorItem("c", null));
    }

    @Test
    void measureItemsHoldHimetric() {
        PropertyMeasureItem m = new PropertyMeasureItem("m", PrintAPI.MM_LOMETRIC, 25.4f);
        // 25.4 LOMETRIC is 2.54 mm, which is 254 HIMETRIC; getValue converts back.
        assertEquals(254, m.value);
        assertEquals(25.4f, m.getValue(), 0.001);
        assertEquals(PropertyItem.MEASURE, m.type);
        assertEquals(PropertyItem.MEASURE, new PropertyMeasureItem("m", 5, 0, 9).type);
    }

    @Test
    void pagesAreDirtyWhenAnItemIs() {
        PropertyPages pp = new PropertyPages();
        assertFalse(pp.isDirty());
        // The null page is skipped; a newly made text item is not dirty until its flag is set.
        pp.pages = new PropertyPage[] {null, new PropertyPage("a", 2), new PropertyPage("b", 1)};
        pp.pages[2].items[0] = new PropertyTextItem("t", "x");
        assertFalse(pp.isDirty());
        pp.pages[2].items[0].dirty = true;
        assertTrue(pp.isDirty() && pp.pages[2].isDirty() && !pp.pages[1].isDirty());
    }
}
