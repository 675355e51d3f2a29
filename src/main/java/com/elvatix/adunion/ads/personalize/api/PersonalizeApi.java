package com.elvatix.adunion.ads.personalize.api;

/**
 * One ad network's switch for personalised ads.
 */
public interface PersonalizeApi {

    /**
     * Turns personalised ads on (true) or off (false) for this one network.
     */
    void setEnabled(boolean enabled);
}
