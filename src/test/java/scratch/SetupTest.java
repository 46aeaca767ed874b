package scratch;

import static org.junit.Assert.*;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SetupTest {
    @Test
    public void resources() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier("zk_union_pay_type", "string", app.getPackageName());
        assertEquals(0x7f0c00d2, id);
        assertEquals("1", app.getString(id));
        ApplicationInfo ai = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
        assertEquals("1001", String.valueOf(ai.metaData.get("ZK_APPID")));
        assertTrue(new String(app.getAssets().open("zkChannelSdk.json").readAllBytes()).contains("sdk_version"));
    }
}
