/*
 * Forwards JsBridge events to the CaptchaDialog's DialogListener. It reads dialog.listener on
 * every call, so a listener set or cleared later is honoured. onClose turns the page's JSON into a
 * numeric error code.
 */
package cn.zenbedex.captchalib.ui;

import org.json.JSONException;
import org.json.JSONObject;

import cn.zenbedex.captchalib.core.ErrorMessages;
import cn.zenbedex.captchalib.bridge.JsBridge;

class BridgeCallbacks implements JsBridge.BridgeListener {

    final CaptchaDialog dialog;

    BridgeCallbacks(CaptchaDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow() {
        if (dialog.listener != null) {
            dialog.listener.onShown();
        }
    }

    @Override
    public String onGet(String info) {
        return dialog.listener != null ? dialog.listener.getValue() : "";
    }

    @Override
    public void onValidate(String token) {
        if (dialog.listener != null) {
            dialog.listener.onResult(token);
        }
    }

    @Override
    public void onClose(String jsonInfo) {
        // Kept when the JSON cannot be parsed or the code field is not an integer.
        int code = 2113;
        try {
            JSONObject obj = new JSONObject(jsonInfo);
            String errCode = obj.optString(CaptchaDialog.decodeBase64(""), CaptchaDialog.decodeBase64(""));
            // The page's code is offset by 2000. For example, "113" gives 2113, the same as the
            // default, and "202" gives 2202, which returns without reporting any error.
            code = Integer.parseInt(errCode) + 2000;
            if (code == 2202) {
                return;
            }
        } catch (JSONException | NumberFormatException ignored) {
        }

        if (dialog.listener != null) {
            dialog.listener.onError(code, ErrorMessages.get(code));
        }
    }
}
