package com.quatetec.mazusfurnaces.bloom;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class BellowsTierTest {

    @AfterEach
    void reset() {
        BellowsTier.resetAll();
    }

    @Test
    void configuredValuesApplyUntilReset() {
        BellowsTier.HAND.set(new BellowsTier.Values(75, 300, 1, 1));
        assertEquals("3.8", BellowsTier.HAND.seconds());
        assertEquals(300, BellowsTier.maxBonus());
        BellowsTier.resetAll();
        assertEquals("3", BellowsTier.HAND.seconds());
        assertEquals(200, BellowsTier.maxBonus());
        assertEquals(BellowsTier.IRON, BellowsTier.byName("steam_bellows"));
    }
}
