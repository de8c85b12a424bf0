/*
 * Checks the SDK's permission flows with Robolectric shadows. On start the game shows
 * XYPermisonActivity and then RequestWithExplainActivity for phone state, and settings are loaded
 * whether the user grants or refuses. The update screen asks for storage and, on refusal, leads to
 * PermissionAlertDialogActivity. Also covered are the permission-specification screen and
 * PermissionManager's direct results and rationale dialog. Each test starts with the three
 * permissions denied and the request flags on. Results are delivered by calling
 * onRequestPermissionsResult by hand, because no system dialog runs.
 */
package com.xy.common.xysdk.ui;

import static com.xy.common.xysdk.SdkTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.alvinex.wzcq.xy.MainActivity;
import com.alvinex.wzcq.xy.R;
import com.xy.common.xysdk.PermissionManager;
import com.xy.common.xysdk.PermissionResultListener;
import com.xy.common.xysdk.SdkTest;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.stubserver.StubServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The phone-state step of the SDK's start, the storage request of the update screen, the permission-specification
 * screen, and PermissionManager.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    /**
     * Started once; the tests compare counts of settings calls rather than absolute numbers.
     */
    private static StubServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SdkTest.server();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // With all three denied, each flow below has to ask rather than find a permission already
        // held.
        shadowOf(app).denyPermissions(PHONE, WRITE, READ);
        // a test before this one may have loaded the settings or turned the requests off
        XYSdkPresenter.sdkSettingsLoaded = false;
        XYSdk.setRequestPermission(true, true, true);
    }

    @Test
    public void firstStartExplainsThenGrantedPhoneStateSetsUpTheSdk() throws Exception {
        RequestWithExplainActivity request = agreeOnFirstStart();
        // The settings call count is taken before the result, so only a fetch triggered by the
        // result can satisfy the wait.
        int loads = server.calls("/sdkv3/sdkinit/sdkSettings").size();
        // Granted in the shadow too, so any check of the permission after the result agrees with
        // the result delivered.
        shadowOf(app).grantPermissions(PHONE);
        request.onRequestPermissionsResult(12498, new String[]{PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(request.isFinishing());
        waitFor(() -> server.calls("/sdkv3/sdkinit/sdkSettings").size() > loads);
    }

    @Test
    public void refusedPhoneStateStillSetsUpTheSdk() throws Exception {
        RequestWithExplainActivity request = agreeOnFirstStart();
        int loads = server.calls("/sdkv3/sdkinit/sdkSettings").size();
        // A refusal still leads to a settings fetch, so the SDK setup continues without phone
        // state.
        request.onRequestPermissionsResult(12498, new String[]{PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        waitFor(() -> server.calls("/sdkv3/sdkinit/sdkSettings").size() > loads);
    }

    /** The game starts without READ_PHONE_STATE; the user agrees on the explanation screen. */
    private RequestWithExplainActivity agreeOnFirstStart() {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first start is read from the game's own shadow; the explanation screen must come
        // before any permission request.
        Intent explain = shadowOf(game).getNextStartedActivity();
        assertEquals(XYPermisonActivity.class.getName(), explain.getComponent().getClassName());
        XYPermisonActivity screen = Robolectric.buildActivity(XYPermisonActivity.class, explain).setup().get();
        assertEquals("本游戏为玩家提供历史账号查询服务，此功能需获取设备权限和存储权限", screen.dialogText.getText().toString());

        // Agreeing closes the explanation and makes the game start the request screen, which asks
        // for phone state alone during setup.
        screen.agreeButton.performClick();
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(RequestWithExplainActivity.class.getName(), next.getComponent().getClassName());
        RequestWithExplainActivity request = Robolectric.buildActivity(RequestWithExplainActivity.class, next).setup().get();
        assertEquals("设备权限", request.titleView.getText().toString());
        ShadowActivity.PermissionsRequest asked = shadowOf(request).getLastRequestedPermission();
        assertArrayEquals(new String[]{PHONE}, asked.requestedPermissions);
        return request;
    }

    @Test
    public void updateScreenGetsStorageThroughTheExplanation() {
        DownloadUpActivity up = updateScreen();
        RequestWithExplainActivity request = storageRequest(up);
        shadowOf(app).grantPermissions(WRITE, READ);
        // request.storagePermissions supplies the permission array, matching the WRITE, READ order
        // checked in storageRequest().
        request.onRequestPermissionsResult(12498, request.storagePermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("游戏正在更新中", up.titleText.getText().toString());
    }

    @Test
    public void refusedStorageLeadsToTheSettingsTip() {
        DownloadUpActivity up = updateScreen();
        RequestWithExplainActivity request = storageRequest(up);
        request.onRequestPermissionsResult(12498, request.storagePermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // After a refusal the title switches to the update-tip text, and a permission tip activity
        // is started from the update screen.
        assertEquals("游戏更新提示", up.titleText.getText().toString());

        Intent next = shadowOf(up).getNextStartedActivity();
        assertEquals(PermissionAlertDialogActivity.class.getName(), next.getComponent().getClassName());
        PermissionAlertDialogActivity tip = Robolectric.buildActivity(PermissionAlertDialogActivity.class, next).setup().get();
        tip.confirmButton.performClick();
        assertSettingsOpened(shadowOf(tip).getNextStartedActivity());
        assertTrue(tip.isFinishing());
    }

    private DownloadUpActivity updateScreen() {
        // A download URL and an empty fileMd5; tapping the action button is what triggers the
        // storage request.
        DownloadUpActivity up = Robolectric.buildActivity(DownloadUpActivity.class, new Intent(app, DownloadUpActivity.class)
                .putExtra("downloadUrl", "https://www.sdkhost.example/download/game_update.apk").putExtra("fileMd5", "")).setup().get();
        up.actionButton.performClick();
        return up;
    }

    private RequestWithExplainActivity storageRequest(DownloadUpActivity up) {
        Intent next = shadowOf(up).getNextStartedActivity();
        // getIntExtra defaults to 0, so a missing "type" extra fails this check as well.
        assertEquals(2, next.getIntExtra("type", 0));
        RequestWithExplainActivity request = Robolectric.buildActivity(RequestWithExplainActivity.class, next).setup().get();
        assertEquals("存储权限", request.titleView.getText().toString());
        assertArrayEquals(new String[]{WRITE, READ}, shadowOf(request).getLastRequestedPermission().requestedPermissions);
        return request;
    }

    @Test
    public void specificationScreenExplainsAndRefusalAnswersTheAgreementCallback() {
        int[] answers = new int[1];
        // Counts calls to the static agreement callback. The disagree button must call it exactly
        // once.
        StringUtils.xy2UserAgreementCallback = () -> answers[0]++;
        XYPermissionActivity screen = Robolectric.buildActivity(XYPermissionActivity.class).setup().get();
        screen.phoneButton.performClick();
        // The phone button opens a dialog whose text is the phone-permission string from
        // resources.
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.xyyou_tv_dialogpermission);
        assertEquals(app.getString(R.string.xyyou2_permission_phone), text.getText().toString());

        screen.disagreeButton.performClick();
        assertEquals(1, answers[0]);
        // Refusing also clears both static request flags, so the SDK will not ask for phone state
        // or storage afterwards.
        assertFalse(XYSdkPresenter.isRequestImeiPermission || XYSdkPresenter.isRequestWriteStoragePermission);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void permissionManagerCompletesAtOnceOrReportsTheRefused() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Result result = new Result();
        shadowOf(app).grantPermissions(PHONE);
        // Already granted: onComplete runs synchronously and no request reaches the host, so its
        // last requested permission stays null.
        PermissionManager.getInstance().requestPermissions(host, new String[]{PHONE}, 8, result);
        assertTrue(result.complete);
        assertNull(shadowOf(host).getLastRequestedPermission());

        result = new Result();
        String[] asked = {PHONE, WRITE};
        PermissionManager.getInstance().requestPermissions(host, asked, 8, result);
        assertArrayEquals(asked, shadowOf(host).getLastRequestedPermission().requestedPermissions);
        // Request code 8 is passed back as it was given. Only WRITE was refused, so onDenied
        // receives just that and onComplete is not called.
        PermissionManager.getInstance().onRequestPermissionsResult(host, 8, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(Collections.singletonList(WRITE), result.denied);
        assertFalse(result.complete);
    }

    @Test
    public void rationaleForRefusedStorageOpensTheAppSettings() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String[] asked = {WRITE};
        PermissionManager.getInstance().requestPermissions(host, asked, 7, new Result());
        // A refused storage permission opens an alert titled as unavailable, with an open-now
        // positive button.
        PermissionManager.getInstance().onRequestPermissionsResult(host, 7, asked, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("存储权限不可用", shadowOf(dialog).getTitle().toString());
        assertEquals("立即开启", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers button clicks through the main looper, so it is idled before the
        // started activity is read.
        ShadowLooper.idleMainLooper();
        assertSettingsOpened(shadowOf(host).getNextStartedActivityForResult().intent);
    }

    /**
     * The settings screen opened must be this app's details page, given by "package:" followed by
     * the package name.
     */
    private void assertSettingsOpened(Intent intent) {
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + app.getPackageName(), intent.getData().toString());
    }

    /**
     * Records what PermissionManager reports. complete stays false and denied stays null until the
     * matching callback runs.
     */
    private static class Result implements PermissionResultListener {
        boolean complete;
        List<String> denied;

        @Override
        public void onComplete() {
            complete = true;
        }

        @Override
        public void onDenied(List<String> permissions) {
            // Copies the list, so changes to the caller's list afterwards do not alter what the
            // test asserts.
            denied = new ArrayList<>(permissions);
        }
    }
}
