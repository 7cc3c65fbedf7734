/*
 * Handles the reply to an account-availability check. After the bytes go to the base sink, it
 * decodes NetworkRequester.responseData and reads the code, type and error tags. Code 0 with type
 * 0 reports the account as free; code 0 with any other type clears the token and reports it taken;
 * any other code shows a modal error alert.
 */
package unnamed;

import javax.microedition.lcdui.Alert;

public final class RegisterResponseHandler extends ByteSink {
    public final void write(byte[] data) {
        // Status and dialog are reset first, so every branch leaves the waiting dialog closed.
        HttpThread.status = 0;
        GameScreen.instance.closeDialog();
        super.write(data);
        String xml = ReaderUtils.decodeBytes(NetworkRequester.responseData, 1);
        // A WML page came back instead of the expected response
        boolean isWml = xml.indexOf("<wml>") >= 0;
        if (!isWml) {
            String code = AppMain.extractTag(xml, "code");
            if (code != null && code.equals("0")) {
                String type = AppMain.extractTag(xml, "type");
                if (type.equals("0")) {
                    AppMain.showAlertAction("成功", "该账号还未被注册，马上注册", 2000, 2);
                } else {
                    AppMain.tokenText = "";
                    AppMain.showAlertAction("失败", "该账号已被注册，请使用其它账号", 2000, 2);
                }
            } else {
                String errText = "注册失败，请重试";
                String error = AppMain.extractTag(xml, "error");
                if (error != null) {
                    errText = error;
                }
                Alert alert = AppMain.createAlert("错误", errText);
                // A timeout of -2 is Alert.FOREVER, so the alert stays until OK is pressed.
                alert.setTimeout(-2);
                alert.addCommand(AppMain.okCommand);
                alert.setCommandListener(new RegisterErrorListener(this));
                ReaderUtils.getDisplay().setCurrent(alert);
            }
        } else {
            // A wml page clears the response and calls run() directly, repeating the request on
            // the current thread.
            NetworkRequester.responseData = null;
            if (HttpThread.instance != null) {
                HttpThread.instance.run();
            }
            return;
        }
        NetworkRequester.responseData = null;
    }
}
