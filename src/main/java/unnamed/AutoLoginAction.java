package unnamed;

public final class AutoLoginAction extends ByteSink {
  public final void write(byte[] data) {
    GameScreen.instance.closeDialog();
    super.write(data);
    String response = ReaderUtils.decodeBytes(NetworkRequester.responseData, 1);
    // The request status stays busy until the replayed request runs or the sign-in ends below, so
    // no other request starts in between.
    new StringBuffer("[-----ND-----][HTTP][AutoLoginAction]--:自动登录：").append(response).toString();
    String sessionId;
    // A sessionid tag in the reply means the login worked; that id becomes the session for all
    // later requests.
    if ((sessionId = AppMain.extractTag(response, "sessionid")) != null) {
      NetworkRequester.sessionId = sessionId;
      if (NetworkRequester.loginName != null) AppMain.saveUserInfo();
      if (NetworkRequester.fullUrl != null) {
        // replay the request that was interrupted by the login
        NetworkRequester.rememberSession(NetworkRequester.fullUrl);
        NetworkRequester.fullUrl = null;
        NetworkRequester.responseData = null;
        if (HttpThread.instance != null) {
          HttpThread.instance.handler = ListView.forType(NetworkRequester.savedRequestType);
          HttpThread.instance.run();
        }
        return;
      } else {
        GameScreen.instance.hideLoading();
        GameScreen.instance.changeState((byte)2);
        GameScreen.instance.repaint();
      }
    } else if (response.indexOf("<wml>") >= 0) {
      NetworkRequester.responseData = null;
      if (HttpThread.instance != null) {
        HttpThread.instance.handler = ListView.forType(NetworkRequester.savedRequestType);
        HttpThread.instance.run();
      }
      return;
    } else {
      AppMain.setToast("登录失败");
      // the name that failed is not kept, so the next request asks for an account again
      NetworkRequester.loginName = null;
    }

    // Reached only on the no-pending-request and failed-login paths; both early returns skip it.
    NetworkRequester.responseData = null;
    HttpThread.status = 0;
  }
}
