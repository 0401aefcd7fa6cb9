/* Stand-in for the Adjust SDK's third-party sharing settings (granular options per partner). */
package com.adjust.sdk;

import java.util.Map;
import java.util.TreeMap;

public class AdjustThirdPartySharing {
    final Map<String, Map<String, String>> options = new TreeMap<>();

    public AdjustThirdPartySharing(Boolean enabled) {
    }

    public void addGranularOption(String partnerName, String key, String value) {
        options.computeIfAbsent(partnerName, p -> new TreeMap<>()).put(key, value);
    }
}
