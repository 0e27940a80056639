package com.wiyun.engine.tmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Map;

import org.junit.Test;

public class ObjectGroupTest {

    @Test
    public void readsAndMovesARegisteredGroup() {
        ObjectGroup group = TMXObjectGroups.create("enemies", Map.of("layer", "2", "speed", "fast"),
                Map.of("boss", Map.of("hp", "300")));
        assertEquals("enemies", group.getGroupName());
        assertEquals("2", group.getProperty("layer"));
        assertEquals("fast", group.getProperty("speed"));
        assertEquals("300", group.getObjectProperty("boss", "hp"));
        // Missing property, missing object key and unknown object must all give null, not throw.
        assertNull(group.getProperty("colour"));
        assertNull(group.getObjectProperty("boss", "mp"));
        assertNull(group.getObjectProperty("minion", "hp"));
        group.setOffsetX(12.5f);
        group.setOffsetY(-4f);
        // Zero delta needs exact equality; 12.5 and -4 are exact as floats.
        assertEquals(12.5f, group.getOffsetX(), 0f);
        assertEquals(-4f, group.getOffsetY(), 0f);
    }

    @Test
    public void groupsKeepTheirOwnValues() {
        ObjectGroup first = TMXObjectGroups.create("first", Map.of("k", "1"), Map.of());
        ObjectGroup second = TMXObjectGroups.create("second", Map.of("k", "2"), Map.of());
        first.setOffsetX(3f);
        assertEquals("first", first.getGroupName());
        // Shared key "k" keeps per-group values; moving first leaves second at 0.
        assertEquals("2", second.getProperty("k"));
        assertEquals(0f, second.getOffsetX(), 0f);
    }
}
