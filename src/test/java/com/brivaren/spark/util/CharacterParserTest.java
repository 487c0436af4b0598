package com.brivaren.spark.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CharacterParserTest {

    /** Partners are grouped by the first letter of the name's pinyin, others under "#". */
    @Test
    public void groupsAndSpellsChineseNames() {
        CharacterParser parser = CharacterParser.getInstance();
        assertEquals("lisia", parser.getSelling("李四a"));
        assertEquals("Z", parser.getSortLetterBySortKey("张三"));
        assertEquals("A", parser.getSortLetterBySortKey("alice"));
        assertEquals("#", parser.getSortLetterBySortKey("3号"));
    }
}
