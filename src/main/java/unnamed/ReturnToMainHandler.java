package unnamed;

public final class ReturnToMainHandler extends ByteSink
{

    public final void write(byte abyte0[])
    {
        super.write(abyte0);
        // viewState is reset before the response is dispatched by requestType.
        NetworkRequester.viewState = 0;
        // the reply is handled here once: with status 0, onReceive does not dispatch it again
        HttpThread.status = 0;
        GameScreen.instance.closeDialog();
        NetworkRequester.dispatchReceived(NetworkRequester.requestType);
        NetworkRequester.responseData = null;
    }
}
