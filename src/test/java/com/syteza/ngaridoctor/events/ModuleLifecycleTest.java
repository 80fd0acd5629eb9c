/*
 * Checks that the app's modules receive lifecycle events, by reaching into ModuleDispatcher's
 * ModuleManager and adding a recording Probe to its module map. It then logs in through the normal
 * flows. One test logs in a doctor, checks the foreground and login events and the workbench items
 * MainModule posts, then changes the bound mobile number and checks the logout event. The other
 * logs in a pharmacist and checks the extra unchecked-prescription request and its flag. Both stub
 * the workbench with a single "在线问诊" item.
 */
package com.syteza.ngaridoctor.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.syteza.ngaridoctor.event.ActionItemsBuilder;
import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.user.ModifyMobileVerityActivity;
import com.syteza.ngaridoctor.zlys.R;
import com.syteza.ngarihealth.easymodule.AppModule;
import com.syteza.ngarihealth.easymodule.ModuleLifecycle;
import com.syteza.ngarihealth.easymodule.ModuleManager;
import com.ypy.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's @Module classes are loaded at start, and foreground, login and logout reach them
 * through ModuleDispatcher (from ForegroundMonitor and LoginManager). The hooks of the modules in
 * the build are empty except MainModule's, so a probe module beside them records what arrives;
 * MainModule's login work (the workbench items for home) is checked as it is.
 */
public class ModuleLifecycleTest extends AppTestCase {

    /**
     * Records each hook's name in arrival order, so a test can check which lifecycle events
     * reached a module.
     */
    static class Probe implements ModuleLifecycle {
        /**
         * A copy-on-write list lets the test read the events while hooks may still be adding to
         * them.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        public void onCreate() { events.add("create"); }
        public void onRestore() { events.add("restore"); }
        public void onLogin() { events.add("login"); }
        public void onLogout() { events.add("logout"); }
        public void onForeground() { events.add("foreground"); }
        public void onBackground() { events.add("background"); }
        public void onLowMemory() { events.add("lowmemory"); }
    }

    /**
     * One workbench box; its boxTxt becomes the title of the first active item that login builds.
     */
    private static final String WORKBENCH = "{\"code\":200,\"msg\":\"\",\"body\":[{\"boxTxt\":\"在线问诊\",\"boxIcon\":\"i.png\",\"boxLink\":\"0\",\"linkType\":\"1\",\"used\":true}]}";

    @Test
    @SuppressWarnings("unchecked")
    public void foregroundLoginAndLogoutReachTheModules() throws Exception {
        ModuleManager modules = ModuleDispatcher.getInstance().modules;
        // The module map keeps its order, and the main module comes first.
        assertEquals("ngr_main", new ArrayList<>(modules.getModules().keySet()).get(0)); // the others as their parts are in the build
        Probe probe = new Probe();
        // ModuleManager keeps its modules in a private map, so reflection is the only way to add
        // the probe; dispatch then reaches it like any loaded module.
        Field loaded = ModuleManager.class.getDeclaredField("modules");
        loaded.setAccessible(true);
        ((Map<String, AppModule>) loaded.get(modules)).put("probe", new AppModule("probe", probe));
        server.setAnswer("eh.scratchableService", "getScratchableOfDoctor", WORKBENCH);

        Activity home = logInAsDoctor();
        // Only presence is checked, not order or count, since other events may arrive around
        // login.
        assertTrue(probe.events.containsAll(Arrays.asList("foreground", "login")));
        // MainModule's login work posts an ActionItemsBuilder as a sticky event, built from the
        // stubbed workbench answer.
        assertEquals("在线问诊", EventBus.getDefault().getStickyEvent(ActionItemsBuilder.class).activeItems.get(0).title);

        // changing the bound mobile number ends the session
        driver.start(new Intent(home, ModifyMobileVerityActivity.class));
        Activity verity = driver.settle(1000);
        ((EditText) verity.findViewById(R.id.username)).setText("13900000002");
        verity.findViewById(R.id.get_validate_code).performClick();
        // A verification code is requested before it is entered, as the screen expects.
        awaitCall("eh.remoteValidateCodeService", "sendVcodeForChangeDoctorMobile");
        ((EditText) verity.findViewById(R.id.validate_code)).setText("112233");
        verity.findViewById(R.id.next_step).performClick();
        awaitCall("basic.changeUserMobileService", "changeMobileForDoctorUser");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        driver.settle(3000);
        // The logout event has reached the probe by the time the app settles.
        assertTrue(probe.events.contains("logout"));
    }

    /** A pharmacist's login (user type 5): MainModule also asks whether prescriptions wait for a check. */
    @Test
    public void pharmacistLoginAlsoAsksForUncheckedRecipes() {
        server.setAnswer("eh.scratchableService", "getScratchableOfDoctor", WORKBENCH);
        // The stub answers true, and that value shows up as the items' moreFlag.
        server.setAnswer("eh.recipeCheckService", "getUncheckRecipeFlag", "{\"code\":200,\"msg\":\"\",\"body\":true}");
        driver.launch();
        Activity login = driver.settle(5000);
        ((EditText) login.findViewById(R.id.username)).setText("13800000005");
        ((EditText) login.findViewById(R.id.pwd)).setText("test1234");
        login.findViewById(R.id.login).performClick();
        driver.settle(5000);
        awaitCall("eh.recipeCheckService", "getUncheckRecipeFlag");
        // The unchecked-prescription request carries "1005" as its first argument for this
        // account.
        assertEquals("1005", server.requests("eh.recipeCheckService", "getUncheckRecipeFlag").get(0).args.get(0).asText());
        ActionItemsBuilder items = EventBus.getDefault().getStickyEvent(ActionItemsBuilder.class);
        assertTrue(items.moreFlag);
        assertEquals("在线问诊", items.activeItems.get(0).title);
    }
}
