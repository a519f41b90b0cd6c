/*
 * Blanks every public field of DomainConfig, then loads the config from the application and again
 * from a wrapper with no base context. It checks that each host and page URL points under the
 * server's base URL and that the API URLs built from them follow.
 */
package com.dorvolin.sdk.config;

import android.content.ContextWrapper;

import com.dorvolin.sdk.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** DomainConfig from the run's domain.json, which points every host at the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DomainConfigTest {

    @Test
    public void domainJsonMovesEveryHostAndApiUrlAndAMissingFileKeepsThem() throws Exception {
        String base = TestSupport.server().baseUrl();
        // Every public static field is set to "" first, so each assert proves that loading
        // actually wrote the value.
        for (Field f : DomainConfig.class.getFields()) {
            f.set(null, "");
        }
        DomainConfig.loadDomainConfig(RuntimeEnvironment.getApplication());
        // The second load goes through a wrapper with a null base context. The asserts below show
        // that a failed lookup leaves the values from the first load in place.
        DomainConfig.loadDomainConfig(new ContextWrapper(null));

        assertEquals(base + "user/", DomainConfig.userApiHost);
        assertEquals(base + "pay/", DomainConfig.payApiHost);
        assertEquals(base + "static/", DomainConfig.staticApiHost);
        assertEquals(base + "partner/", DomainConfig.partnerApiHost);
        assertEquals(base + "static/sdkh5/index.html", DomainConfig.userCenterUrl);
        assertEquals(base + "static/xy/agreement.html", DomainConfig.userAgreementUrl);
        assertEquals(base + "static/ys/privacy.html", DomainConfig.privacyUrl);
        assertEquals("dorvolin", DomainConfig.companyId);
        for (Field f : Constants.ApiUrls.class.getFields()) {
            // ipCheckUrl is the one API URL not required to sit under the server base.
            if (!f.getName().equals("ipCheckUrl")) {
                assertTrue(f.getName(), ((String) f.get(null)).startsWith(base));
            }
        }
        // For example, the pay host base + "pay/" becomes payWebUrl by adding the query
        // "?ct=index&ac=web".
        assertEquals(base + "pay/?ct=index&ac=web", Constants.ApiUrls.payWebUrl);
    }
}
