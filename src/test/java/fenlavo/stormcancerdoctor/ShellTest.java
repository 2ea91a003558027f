package fenlavo.stormcancerdoctor;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

import fenlavo.stormcancerdoctor.view.personalcenter.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 2: the start and the shell. */
public class ShellTest extends AppTestBase {

    @Test
    public void tabOtherThanHomeWithoutLoginOpensLogin() throws Exception {
        Activity main = launch().get();
        main.findViewById(R.id.main_patient).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
