/*
 * Exercises TargetingFilter.matchesAnyRule on rule strings made of name:value pairs, checking how
 * || alternatives and $$ conditions combine and how each _in and _out dimension is read. The ad
 * type, page and entry come from the arguments. The device dimensions come from static
 * SdkConstants fields and SdkInit.prefs, which the second test sets before each group of checks.
 */
package com.zenratra.auth.targeting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenratra.auth.gdpr.SdkConstants;
import com.zenratra.auth.gdpr.SdkInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TargetingFilterTest {
    private static boolean matches(String rules, String adType, String page, String entry) {
        return TargetingFilter.matchesAnyRule(rules, adType, page, entry);
    }

    @Test
    public void ruleGrammar() {
        assertTrue(matches("", "banner", "home", ""));           // no rules: everything
        assertFalse(matches("||", "banner", "home", ""));        // only empty alternatives: nothing
        String rule = "adtype_in:banner,inter$$page_out:home";   // $$ joins conditions
        assertTrue(matches(rule, "banner", "shop", ""));
        assertFalse(matches(rule, "banner", "home", ""));
        assertFalse(matches(rule, "reward", "shop", ""));
        assertTrue(matches(rule + "||entry_in:menu", "reward", "home", "menu"));  // || joins alternatives
        assertTrue(matches("adtype_in$$page_in:", "reward", "home", ""));         // pairs without a value are skipped
        assertTrue(matches("page_in:home$$page_out:home", "", "home", ""));       // the first of page_in/page_out wins
        assertFalse(matches("page_out:home$$page_in:home", "", "home", ""));
    }

    @Test
    public void deviceDimensions() {
        SdkConstants.deviceId = "de";
        SdkInit.prefs.putString("geo_areacode", "49");
        assertTrue(matches("geo_in:fr,de$$areacode_out:1", "", "", ""));
        assertFalse(matches("geo_in:us", "", "", ""));
        assertTrue(matches("net_out:4G", "", "", ""));              // only 4G is left out, not this network
        // Ranges are written as low-high, and the test expects the device's OS and SDK codes to
        // fall inside these two.
        assertTrue(matches("oscode_in:30-40$$sdkcode_in:9000-10000", "", "", ""));
        assertFalse(matches("oscode_out:35", "", "", ""));
        SdkConstants.gdprFlag = 2;
        // memory_in and memory_out are decided by SdkConstants.gdprFlag, set to 2 just above.
        assertTrue(matches("memory_in:2", "", "", ""));
        assertFalse(matches("memory_out:2", "", "", ""));
        SdkConstants.maxRetry = 5;
        SdkConstants.lastTask = "vip_daily";
        // level reads SdkConstants.maxRetry, so 5 falls in 1-9, and lastTask vip_daily satisfies
        // tag_in:vip.
        assertTrue(matches("level_in:1-9$$tag_in:vip", "", "", ""));
        assertFalse(matches("level_out:5", "", "", ""));
    }
}
