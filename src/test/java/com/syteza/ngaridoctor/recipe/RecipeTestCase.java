package com.syteza.ngaridoctor.recipe;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import com.syteza.ngaridoctor.start.AppTestCase;

/** Base of the prescription part's job tests: reaches a screen from the home tab's function grid. */
public abstract class RecipeTestCase extends AppTestCase {

    /** Logs in as the given user, waits for the home grid (answered from the data folder) and taps the item with the given link. */
    protected Activity openFromHomeGrid(String mobile, String boxLink) {
        server.setAnswer("eh.scratchableService", "getScratchableOfDoctor", null); // another class may have set one
        Activity home;
        if (mobile == null) {
            home = logInAsDoctor();
        } else {
            driver.launch();
            Activity login = driver.settle(5000);
            ((android.widget.EditText) login.findViewById(com.syteza.ngaridoctor.zlys.R.id.username)).setText(mobile);
            ((android.widget.EditText) login.findViewById(com.syteza.ngaridoctor.zlys.R.id.pwd)).setText("test1234");
            login.findViewById(com.syteza.ngaridoctor.zlys.R.id.login).performClick();
            home = driver.settle(5000);
        }
        awaitCall("eh.scratchableService", "getScratchableOfDoctor");
        View item = gridItem(home.getWindow().getDecorView(), boxLink);
        assertNotNull("home grid item " + boxLink, item);
        item.performClick();
        return driver.settle(3000);
    }

    @Override
    protected Activity openFromHomeGrid(String boxLink) {
        return openFromHomeGrid(null, boxLink);
    }

}
