/*
 * Checks how partners get their index letter and spelling from a shown name, and how the parser
 * maps sort keys to letters.
 */
package com.brivaren.spark.util;

import static org.junit.Assert.assertEquals;

import com.brivaren.spark.pojo.PartnerInfo;
import com.brivaren.spark.pojo.UserInfo;

import org.junit.Test;

public class CharacterParserTest {

    /** Partners are grouped by the first letter of the shown name's pinyin, others under "#". */
    @Test
    public void partnersGetLetterAndSpelling() {
        UserInfo user = new UserInfo();
        user.setName("李四a");
        // The pinyin of both characters is joined with the Latin letter in lower case, and the
        // first letter is upper case.
        PartnerInfo partner = PartnerInfo.toPartnerInfo(user);
        assertEquals("L", partner.getFirstLetter());
        assertEquals("lisia", partner.getSpellName());

        CharacterParser parser = CharacterParser.getInstance();
        assertEquals("A", parser.getSortLetterBySortKey("alice"));
        // A key that starts with a digit falls under "#".
        assertEquals("#", parser.getSortLetterBySortKey("3号"));
    }
}
