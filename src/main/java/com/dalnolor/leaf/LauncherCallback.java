/*
 * Turns a launcher result into the controller's next step. One raw-typed callback serves both
 * launchers, so the result arrives as Object and is cast according to kind.
 */
package com.dalnolor.leaf;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * The results of LeafController's launchers: kind 0 the VPN consent, kind 1 the notification
 * permission. A grant carries on with the connection, a refusal fails it with NO_PERMISSION.
 */
final class LauncherCallback implements ActivityResultCallback {
    private final LeafController controller;
    private final int kind;

    LauncherCallback(LeafController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(Object result) {
        // kind is tested before each cast because kind 0's result is an ActivityResult and kind
        // 1's is a Boolean; casting the other kind's result would throw.
        if (kind == 0 && ((ActivityResult) result).getResultCode() == Activity.RESULT_OK) {
            // Consent is given now, so connect runs on to the notification permission.
            controller.connect(controller.config, controller.blacklist);
        } else if (kind == 1 && (Boolean) result) {
            controller.startTunnel();
        } else {
            // Also reached when kind is neither 0 nor 1.
            LeafController.fail(controller, Leaf.Error.NO_PERMISSION);
        }
    }
}
