/*
 * Shows a CommonDialog twice on one game activity, tapping positive the first time and cancel the
 * second. Each round checks the four texts and that the tapped button removes the dialog. The taps
 * list records the order of the callbacks, so the final check proves that each button called only
 * its own callback, once.
 */
package com.zk.chameleon.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zk.chameleon.channel.res.UIManager;
import com.zk.chameleon.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {

    @Test
    public void showsItsTextsAndCallsBackOnEitherButton() {
        Activity game = Host.game();
        List<String> taps = new ArrayList<>();
        for (String button : new String[]{"zk_common_positive", "zk_common_cancel"}) {
            // A new dialog each round, because the previous one was dismissed and removed by its
            // button.
            CommonDialog dialog = new CommonDialog();
            dialog.setTitle("登录失败");
            dialog.setContent("请重试");
            dialog.setPositiveContent("重试");
            dialog.setCancelContent("退出游戏");
            dialog.setCallback(new CommonDialog.DialogCallback() {
                @Override
                public void cancel() {
                    taps.add("cancel");
                }

                @Override
                public void positive() {
                    taps.add("positive");
                }
            });
            dialog.show(game.getFragmentManager(), "common");
            // show commits the fragment transaction asynchronously; settle lets it and the view
            // creation run before getView is read.
            Host.settle(50);
            View root = dialog.getView();
            assertEquals("登录失败", text(root, "zk_common_title"));
            assertEquals("请重试", text(root, "zk_common_content"));
            assertEquals("重试", text(root, "zk_common_positive"));
            assertEquals("退出游戏", text(root, "zk_common_cancel"));
            // UIManager.getID resolves the id by name, as the dialog's own layout lookup does.
            root.findViewById(UIManager.getID(game, button)).performClick();
            Host.settle(50);
            // Either button removes the fragment, so the same tag can be used again in the next
            // round.
            assertNull(game.getFragmentManager().findFragmentByTag("common"));
        }
        assertEquals(List.of("positive", "cancel"), taps);
    }

    private static String text(View root, String id) {
        // Resolves the id through the root view's context, so the lookup needs only the view.
        return ((TextView) root.findViewById(UIManager.getID(root.getContext(), id))).getText().toString();
    }
}
