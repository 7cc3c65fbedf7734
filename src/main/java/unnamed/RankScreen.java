/*
 * Paints the ranking screen: the content background, the shared static rankList if set, a header
 * titled 排行榜 (rankings) and a select/back footer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RankScreen implements Panel {
    public static ListView rankList;

    public final void paint(Graphics graphics) {
        ReaderUtils.drawContentArea(graphics);
        if (rankList != null) {
            rankList.paint(graphics);
        }

        ReaderUtils.drawHeader(graphics, AppMain.image, "排行榜");
        ReaderUtils.drawFooter(graphics, "选择", "返回");
    }
}
