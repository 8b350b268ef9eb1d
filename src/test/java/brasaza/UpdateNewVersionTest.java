/*
 * Tests the update flow through AppActivity against a local server that serves a 20000-byte file.
 * Each test confirms the update prompt and then follows one path: both rights held; storage denied
 * with a rationale; storage denied for good; install right denied; or a file that is missing. Each
 * path is checked through the dialogs shown, the intents started and the saved bytes. Storage
 * answers use request code 995 and install answers use 998.
 */
package brasaza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.note7g.cspb.R;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UpdateNewVersionTest {

    private static final byte[] APK = new byte[20000];
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private HttpServer server;
    private String url;
    private AppActivity activity;

    @Before
    public void startAppAndServer() throws Exception {
        // Marks the first and last bytes, so a truncated or shifted copy of the otherwise
        // zero-filled body fails the byte check.
        APK[0] = 'P';
        APK[19999] = 'K';
        // Port 0 lets the system pick a free port. Any path other than /cspb-2.apk gets the JDK
        // server's 404, which the missing-file test relies on.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cspb-2.apk", exchange -> {
            exchange.sendResponseHeaders(200, APK.length);
            exchange.getResponseBody().write(APK);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/cspb-2.apk";
        activity = Robolectric.setupActivity(AppActivity.class);
        // FileProvider keeps its roots for the process, while each test gets its own external storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, hence setAccessible and get(null).
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stopServer() {
        // Stops at once with no grace delay; each test starts its own server on a new port.
        server.stop(0);
    }

    @Test
    public void confirmDownloadsTheFileAndStartsItsInstall() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);

        AppActivity.updateNewVersion(url);
        // Confirming the prompt returns the dialog, whose message must be the pupnewver string.
        assertEquals(activity.getString(R.string.pupnewver), message(click(DialogInterface.BUTTON_POSITIVE)));

        Intent install = awaitStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is handed to the installer as a FileProvider content URI rather than a file
        // path. Its authority and download root map to Download/cspb-2.apk on external storage.
        assertEquals("content://com.note7g.cspb.puppyfileprovider/download/cspb-2.apk", install.getData().toString());
        File saved = new File(Environment.getExternalStorageDirectory(), "Download/cspb-2.apk");
        // The saved file must equal the served bytes exactly, including the marked first and last
        // bytes.
        assertArrayEquals(APK, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void deniedStorageWithRationaleAsksAgainThenResumes() throws Exception {
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // With a rationale due, a denial brings up an explaining dialog (clickallow). Confirming
        // that dialog asks for storage again under the same code 995.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        AppActivity.updateNewVersion(url);
        click(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        assertEquals(STORAGE, first.requestedPermissions[0]);

        // Called on the activity as the system would call it, so AppActivity forwards the denial
        // to the updater.
        activity.onRequestPermissionsResult(995, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.clickallow), message(click(DialogInterface.BUTTON_POSITIVE)));
        // A different request object proves that the permission was asked for a second time.
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        assertEquals(995, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Granting in the shadow keeps the app's permission state in line with the granted answer
        // passed next.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(995, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_VIEW, awaitStartedActivity().getAction());
    }

    @Test
    public void deniedStorageForGoodOpensAppSettingsAndResumesOnReturn() throws Exception {
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        AppActivity.updateNewVersion(url);
        click(DialogInterface.BUTTON_POSITIVE);
        activity.onRequestPermissionsResult(995, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // No rationale is set here, so this confirm leads to the app details settings instead of a
        // new request.
        click(DialogInterface.BUTTON_POSITIVE);

        // Skips the permission-request intents to reach the settings screen.
        Intent settings = nextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.note7g.cspb", settings.getData().toString());
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // A cancelled result still resumes the download, so the updater goes by the permission now
        // held rather than by the result code.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(Intent.ACTION_VIEW, awaitStartedActivity().getAction());
    }

    @Test
    public void deniedInstallPermissionOpensUnknownSourcesAndResumesOnReturn() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        AppActivity.updateNewVersion(url);
        click(DialogInterface.BUTTON_POSITIVE);
        // With storage held, the next gate is REQUEST_INSTALL_PACKAGES; the answer below uses code
        // 998.
        assertEquals(Manifest.permission.REQUEST_INSTALL_PACKAGES,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        activity.onRequestPermissionsResult(998, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Confirming the openprmiss dialog opens the unknown-sources settings screen.
        assertEquals(activity.getString(R.string.openprmiss), message(click(DialogInterface.BUTTON_POSITIVE)));
        Intent settings = nextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());

        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // The right is switched on before the result comes back, which lets the flow go on to
        // install.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(Intent.ACTION_VIEW, awaitStartedActivity().getAction());
    }

    @Test
    public void aFileMissingAtInstallTimeShowsUnexists() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // The path becomes /gone.apk, which the server answers with 404, so the download fails and
        // no file exists at install time.
        AppActivity.updateNewVersion(url.replace("cspb-2", "gone"));
        click(DialogInterface.BUTTON_POSITIVE);

        // Polls for up to ten seconds for the toast, because the failure arrives by way of the
        // download thread.
        for (long end = System.currentTimeMillis() + 10000; ShadowToast.getLatestToast() == null
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(activity.getString(R.string.unexists), ShadowToast.getTextOfLatestToast());
        // Apart from permission requests, no activity may be started, install included.
        assertNull(nextStartedActivity());
    }

    /** Clicks a button of the dialog on top and returns that dialog. */
    private AlertDialog click(int button) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static String message(AlertDialog dialog) {
        // Reads the AlertDialog's standard message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The next activity started, past the system's permission requests. */
    private Intent nextStartedActivity() {
        Intent intent;
        // Drops consecutive ACTION_REQUEST_PERMISSIONS intents and returns the first other intent,
        // or null once the queue is empty.
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        return intent;
    }

    /** Lets the download run and its callbacks reach the main thread until an activity is started. */
    private Intent awaitStartedActivity() throws InterruptedException {
        Intent intent = null;
        // Each turn sleeps 20 ms so the download thread can progress, then idles to run its posted
        // callbacks. After ten seconds it gives up, and assertNotNull fails the test.
        for (long end = System.currentTimeMillis() + 10000; intent == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            intent = nextStartedActivity();
        }
        assertNotNull(intent);
        return intent;
    }
}
