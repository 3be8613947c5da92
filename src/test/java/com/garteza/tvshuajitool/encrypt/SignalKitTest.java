/*
 * Checks that SignalKit.createSign builds its MD5 signature from the sorted non-empty parameters
 * plus the build key, encoded in the charset it is given.
 */
package com.garteza.tvshuajitool.encrypt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.SortedMap;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class SignalKitTest {
    /** The key of this build's registration with the ROM server (stubs/romserver/data.json). */
    private static final String KEY = "6f1d2c9a0b7e45d3a8c4f2e19b5d7a60";

    /**
     * Gives the digest as 32 uppercase hex digits: signum 1 keeps the digest positive, and %032X
     * restores any leading zeros that BigInteger drops.
     */
    private static String md5(String text, String charset) throws Exception {
        return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(charset))));
    }

    @Test
    public void signsTheSortedNonEmptyPairsWithTheKeyInTheGivenCharset() throws Exception {
        SortedMap<Object, Object> params = new TreeMap<>();
        params.put("romName", "康佳T60U");
        params.put("romCode", "");
        params.put("appId", SignalKit.getAppId());
        // Expected text: TreeMap puts appId before romName, the empty romCode is left out, and the
        // key comes last.
        String text = "appId=" + SignalKit.getAppId() + "&romName=康佳T60U&key=" + KEY;

        assertEquals(md5(text, "UTF-8"), SignalKit.createSign("UTF-8", params));
        assertEquals(md5(text, "GBK"), SignalKit.createSign("GBK", params));
        assertNotEquals(SignalKit.createSign("UTF-8", params), SignalKit.createSign("GBK", params));
    }
}
