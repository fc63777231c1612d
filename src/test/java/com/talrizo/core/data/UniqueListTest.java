/*
 * Checks that UniqueList keeps one copy of each element in first-seen order, and that indexed
 * adds, iterator removal and set move or drop an existing copy so contents and size stay in step.
 */
package com.talrizo.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UniqueListTest {

    @Test
    public void keepsEachElementOnceAndMovesOnIndexedAdd() {
        UniqueList<String> list = new UniqueList<>("a", "b", "c", "a");
        assertEquals(Arrays.asList("a", "b", "c"), Arrays.asList(list.toArray()));
        // "a" leaves [a, b, c] and then goes in at index 2 of [b, c], which gives [b, c, a].
        list.add(2, "a");
        assertEquals(Arrays.asList("b", "c", "a"), Arrays.asList(list.toArray()));
        // Likewise "c" leaves [b, c, a], then x and c go in front of [b, a].
        list.addAll(0, Arrays.asList("x", "c"));
        assertEquals(Arrays.asList("x", "c", "b", "a"), Arrays.asList(list.toArray()));
        assertEquals(4, list.size());
    }

    @Test
    public void removingThroughTheIteratorAndSettingAPresentElementKeepSizeAndContentsTogether() {
        UniqueList<String> list = new UniqueList<>("a", "b", "c");
        list.removeIf("b"::equals);
        assertEquals(Arrays.asList("a", "c"), Arrays.asList(list.toArray()));
        assertEquals(2, list.size());
        assertFalse(list.contains("b"));
        // Setting "c" at index 0 of [a, c] replaces "a" and drops the other "c", so one element
        // remains.
        list.set(0, "c");
        assertEquals(Arrays.asList("c"), Arrays.asList(list.toArray()));
        assertEquals(1, list.size());
    }
}
