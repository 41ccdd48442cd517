/*
 * Checks the EditServer form against the saved-server store. With host or user left empty, Done
 * shows the matching message in an alert and stores nothing. With valid fields and
 * login-immediately off, Done saves the server and finishes the activity. A second open in edit
 * mode must then change that same record's name and user. The NAS, context and waitFor come from
 * LoginTestBase.
 */
package com.zendavel.login.naslogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.login.common.ServerControlManager;
import com.zendavel.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** Adding and editing a NAS: the form's checks, then saving. */
@RunWith(RobolectricTestRunner.class)
public class EditServerTest extends LoginTestBase {

    private EditServer open(QCL_Server server, boolean add) {
        // add true with a null server opens an empty form; add false with a saved server opens it
        // for editing.
        return Robolectric.buildActivity(EditServer.class, EditServer.createIntent(context, server, add, 0)).setup().get();
    }

    private void type(EditServer activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String doneMessage(EditServer activity) {
        shadowOf(activity).clickMenuItem(R.id.server_edit_done);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Returns an empty string when no alert is showing, which the save test takes to mean Done
        // raised no error. Otherwise it reads the text from the dialog's standard message view.
        return alert == null || !alert.isShowing() ? "" : ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void emptyHostOrUserIsRefusedWithItsMessage() {
        EditServer activity = open(null, true);
        type(activity, R.id.server_host_edit, "");
        type(activity, R.id.user_name_edit, "admin");
        assertEquals(activity.getString(R.string.noServerHost), doneMessage(activity).trim());
        // The first alert is dismissed so that, if Done raised no new alert, doneMessage would not
        // read this old one again.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        type(activity, R.id.server_host_edit, "127.0.0.1");
        type(activity, R.id.user_name_edit, "");
        assertEquals(activity.getString(R.string.noUsername), doneMessage(activity).trim());
        // Neither refused attempt may leave a saved server behind.
        assertTrue(ServerControlManager.getInstance(context).getServerList().isEmpty());
    }

    @Test
    public void addedServerIsSavedAndAnEditChangesIt() {
        EditServer activity = open(null, true);
        type(activity, R.id.server_host_edit, "127.0.0.1");
        type(activity, R.id.user_name_edit, "admin");
        type(activity, R.id.user_password_edit, "secret");
        type(activity, R.id.port_simple, String.valueOf(nas.httpPort()));
        ((CheckBox) activity.findViewById(R.id.checkBox_LoginImmediately)).setChecked(false);
        assertEquals("", doneMessage(activity));
        waitFor(activity::isFinishing);
        ArrayList<QCL_Server> saved = ServerControlManager.getInstance(context).getServerList();
        assertEquals(1, saved.size());
        assertEquals("127.0.0.1", saved.get(0).getHost());
        assertEquals(String.valueOf(nas.httpPort()), saved.get(0).getPort());

        // The editor is opened with the record read back from the store, which carries its unique
        // ID. The changed record is fetched by that same ID, so the edit must update the entry in
        // place rather than add one.
        EditServer edit = open(saved.get(0), false);
        type(edit, R.id.server_name_edit, "office");
        type(edit, R.id.user_name_edit, "guest2");
        ((CheckBox) edit.findViewById(R.id.checkBox_LoginImmediately)).setChecked(false);
        doneMessage(edit);
        waitFor(edit::isFinishing);
        QCL_Server changed = ServerControlManager.getInstance(context).getServer(saved.get(0).getUniqueID());
        assertEquals("office", changed.getName());
        assertEquals("guest2", changed.getUsername());
    }
}
