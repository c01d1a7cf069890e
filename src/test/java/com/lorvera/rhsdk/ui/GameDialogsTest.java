/*
 * Checks under Robolectric that GameExitDialog and GameToast build and show their alert dialogs:
 * the exit dialog's buttons call the listeners set on it and its setters reach its title and
 * message views, and the toast puts a fixed title and button text around the message.
 */
package com.lorvera.rhsdk.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.graphics.Color;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameDialogsTest {
    final Activity a = Robolectric.buildActivity(Activity.class).setup().get();
    String clicks = "";

    @Test
    public void exitDialog() {
        var d = new GameExitDialog(a);
        // The dialog shows itself when constructed, so the latest alert dialog is this one.
        var shown = ShadowAlertDialog.getLatestAlertDialog();
        d.setPositiveOnClickListener(v -> clicks += "+");
        d.setNegativeOnClickListener(v -> clicks += "-");
        // Clicking view 920722 runs the positive listener and 920723 the negative one, which makes
        // clicks "+-".
        shown.findViewById(920722).performClick();
        shown.findViewById(920723).performClick();
        d.setText("T", "M");
        d.setTextColor(Color.RED, Color.BLUE);
        // Views 489 and 589 receive the first and second arguments of setText and setTextColor.
        TextView t = shown.findViewById(489), m = shown.findViewById(589);
        assertEquals("true+-T" + Color.RED + "M" + Color.BLUE, shown.isShowing() + clicks
                + t.getText() + t.getCurrentTextColor() + m.getText() + m.getCurrentTextColor());
    }

    @Test
    public void toast() {
        // With a null listener the positive button is still shown, with its own text.
        new GameToast(a).setMsg("M").setPositiveButtons(null).shows();
        var shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("警告提示M我理解了", shadowOf(shown).getTitle() + "" + shadowOf(shown).getMessage()
                + shown.getButton(AlertDialog.BUTTON_POSITIVE).getText());
    }
}
