/*
 * Checks the signing helpers of ServiceInfo, the configuration read by SdkInfo and
 * ZKChannelSdkInfo from manifest meta-data and assets, and how DeviceInfo caches device ids and
 * reads the Wi-Fi list, all under Robolectric. Each test sets any static fields it depends on
 * through ReflectionHelpers or direct assignment, and restores the ones that would change later
 * tests.
 */
package com.zk.chameleon.channel.common.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.zk.chameleon.channel.ZKChannelSdkInfo;
import com.zk.chameleon.channel.utils.EncryptUtil;
import com.zk.chameleon.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Test
    public void signSortsKeysLeavesSignOutAndSignsInPlace() {
        Map<String, Object> one = new LinkedHashMap<>();
        one.put("b", 2);
        one.put("a", "x");
        Map<String, Object> two = new LinkedHashMap<>();
        two.put("a", "x");
        two.put("b", 2);
        two.put("sign", "stale");
        // The sign is the MD5 of the sorted key=value pairs joined by "&" with the app key
        // appended. Any existing "sign" entry is left out, so both maps give the same 32-character
        // hex digest whatever their insertion order.
        String expected = EncryptUtil.md5("a=x&b=2zkappkey");
        assertEquals(32, expected.length());
        assertEquals(expected, ServiceInfo.getSign(one));
        assertEquals(expected, ServiceInfo.getSign(two));

        // putSign writes the sign into the map it was given and returns that same map.
        Map<String, Object> signed = ServiceInfo.putSign(two);
        assertSame(two, signed);
        assertEquals(expected, two.get("sign"));

        Map<String, Object> nested = new HashMap<>();
        nested.put("z", 1);
        nested.put("y", 2);
        Map<String, Object> withNested = new HashMap<>();
        withNested.put("auth_info", nested);
        Map<String, Object> sameNested = new HashMap<>();
        sameNested.put("auth_info", new TreeMap<>(nested));
        // A nested map signs the same whether it is a HashMap or a TreeMap, so its entry order
        // does not affect the sign.
        assertEquals(ServiceInfo.getSign(withNested), ServiceInfo.putSignV2(sameNested).get("sign"));

        Map<String, Object> pub = ServiceInfo.getServerPublicParams();
        assertEquals("1001", pub.get("app_id"));
        assertEquals("2001", pub.get("ad_id"));
        // Each call builds a new map, so a caller's additions do not show up in later calls.
        pub.put("access_token", "t");
        assertNull(ServiceInfo.getServerPublicParams().get("access_token"));
    }

    @Test
    public void sdkInfoReadsMetaDataAndAssets() {
        Application app = RuntimeEnvironment.getApplication();
        SdkInfo info = SdkInfo.getInstance();
        assertEquals("a500", info.getAgentAppId());
        assertEquals("ldsecret", info.getChannelAppSecret());
        assertEquals("com.zk.xg.leidian.GalraTroLDChannelAPI", info.getChannelProject());
        // A missing key yields the string "null", not a null reference.
        assertEquals("null", info.getMetaData("NO_SUCH_KEY"));
        assertEquals("ad_rv_001", info.getZKAdConfigJson(app).get("reward_video"));
        assertEquals("20.1.0", info.getZKConfigJson(app).optString("sdk_version"));

        // An empty union channel falls back to DYNAMIC_ID (1024 gives "1024"), while a set value
        // takes precedence. DYNAMIC_ID is put back to -1 for later tests.
        info.setUnionChannel("");
        ServiceInfo.DYNAMIC_ID = 1024;
        assertEquals("1024", info.getUnionChannel());
        info.setUnionChannel("77");
        assertEquals("77", info.getUnionChannel());
        ServiceInfo.DYNAMIC_ID = -1;

        assertEquals("g100", ZKChannelSdkInfo.getAgentGameID(app));
        assertEquals("c200", ZKChannelSdkInfo.getAgentChannelID(app));
        assertEquals("p300", ZKChannelSdkInfo.getAgentPackageID(app));
        assertEquals("true", ZKChannelSdkInfo.getCertifyopen(app));
        // When the assets cannot be opened, the config read returns null instead of throwing.
        assertNull(SdkInfo.getInstance().getZKConfigJson(new android.content.ContextWrapper(app) {
            @Override
            public android.content.res.AssetManager getAssets() {
                throw new RuntimeException("no assets");
            }
        }));

        // A manifest without the key gives null, as the callers' null checks expect.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .remove("ZKFX_GAMEID");
        // The cached game_id is cleared so the lookup reads the edited manifest again.
        ReflectionHelpers.setStaticField(ZKChannelSdkInfo.class, "game_id", null);
        assertNull(ZKChannelSdkInfo.getAgentGameID(app));
    }

    @Test
    public void deviceIdsKeepTheirFirstValueAndTheWifiListIsRead() throws Exception {
        DeviceInfo info = DeviceInfo.getInstance();
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(DeviceInfo.class, "uuid", null);
        // The cached uuid is cleared and the API level forced to P for this path. The level is
        // restored in finally, so later tests see the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            String first = info.getDeviceUUID();
            assertNotEquals("UNKNOWN", first);
            // A second call returns the first value, so the id stays the same within a run.
            assertEquals(first, info.getDeviceUUID());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // A preset cached MAC is returned as it is.
        ReflectionHelpers.setStaticField(DeviceInfo.class, "mac", "AB:CD:EF:01:23:45");
        assertEquals("AB:CD:EF:01:23:45", info.getMAC());

        WifiConfiguration home = new WifiConfiguration();
        // The SSID is wrapped in quotes, as Wi-Fi configurations store it. The list is filled
        // asynchronously, so it is polled.
        home.SSID = "\"home\"";
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).addNetwork(home);
        info.prepareExtraData();
        Host.until(() -> info.wif_list.contains("home"));
    }
}
