/*
 * Handles the reply to a balance request. The base sink first takes the bytes. The decoded
 * response's "pandacoin" tag is read as an integer, stored in AppMain.pageIndex, and compared with
 * ReadingHistory's historyFlag. That comparison decides whether the reading screen or an error
 * screen is shown next.
 */
package unnamed;

public final class CoinBalanceHandler extends ByteSink
{

    public final void write(byte abyte0[])
    {
        super.write(abyte0);
        String s = ReaderUtils.decodeBytes(NetworkRequester.responseData, 1);
        (new StringBuffer("\u718a\u732b\u5e01\u4f59\u989d\uff1a")).append(s).toString();
        // The balance defaults to 0 when the tag is absent or not a number. For example, a tag
        // value "12a" prints a stack trace and leaves 0, which passes the check below only when
        // historyFlag is 0 or less.
        int i = 0;
        String s1;
        if((s1 = AppMain.extractTag(s, "pandacoin")) != null)
            try
            {
                i = Integer.parseInt(s1);
            }
            catch(NumberFormatException numberformatexception)
            {
                numberformatexception.printStackTrace();
            }
        AppMain.pageIndex = i;
        // The response buffer is released and the request status cleared before the screen changes.
        NetworkRequester.responseData = null;
        HttpThread.status = 0;
        // Equal counts as enough: historyFlag 5 with balance 5 opens the reading screen, while 6
        // with balance 5 takes the error branch.
        if(ReadingHistory.getInstance().historyFlag <= i)
        {
            ReadingHistory readinghistory = ReadingHistory.getInstance();
            ReaderUtils.getDisplay().setCurrent(new ReadingScreen(readinghistory.lastTitle, readinghistory.historyFlag));
            return;
        } else
        {
            // Before switching screens, the error path also drops the pending purchase and closes
            // the open dialog.
            NetworkRequester.purchasePending = false;
            HttpThread.status = 0;
            GameScreen.instance.closeDialog();
            ReaderUtils.getDisplay().setCurrent(new ErrorScreen(6, ReadingHistory.getInstance().historyFlag));
            return;
        }
    }
}
