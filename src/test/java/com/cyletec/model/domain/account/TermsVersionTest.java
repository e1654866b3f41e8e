package com.cyletec.model.domain.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TermsVersionTest {

    @Test
    public void parsesMajorDotMinorOnly() {
        final TermsVersion version = TermsVersion.parse("2.10");
        assertEquals(2, version.getMajorVersion());
        assertEquals(10, version.getMinorVersion());
        assertEquals("1.5", TermsVersion.parse("1.05").toString());
        for (String bad : new String[] {"1", "1.", "1.2.3", ".2", "1.x", ""}) {
            assertThrows(bad, IllegalArgumentException.class, () -> TermsVersion.parse(bad));
        }
    }

    @Test
    public void comparesMajorThenMinorNumerically() {
        assertTrue(TermsVersion.parse("1.10").compareTo(TermsVersion.parse("1.9")) > 0);
        assertTrue(TermsVersion.parse("2.0").compareTo(TermsVersion.parse("1.10")) > 0);
        assertTrue(TermsVersion.parse("1.2").compareTo(TermsVersion.parse("1.3")) < 0);
        assertEquals(0, TermsVersion.parse("3.1").compareTo(new TermsVersion(3, 1)));
    }
}
