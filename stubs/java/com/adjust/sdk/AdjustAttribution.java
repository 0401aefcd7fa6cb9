/* Stand-in for the Adjust SDK's attribution (network and campaign of the install). */
package com.adjust.sdk;

public class AdjustAttribution {
    public String network;
    public String campaign;
}
