package unnamed;

public final class ReturnToMainHandler extends ByteSink
{

    public final void write(byte abyte0[])
    {
        super.write(abyte0);
        // viewState is reset before the response is dispatched by requestType.
        NetworkRequester.viewState = 0;
        NetworkRequester.dispatchReceived(NetworkRequester.requestType);
    }
}
