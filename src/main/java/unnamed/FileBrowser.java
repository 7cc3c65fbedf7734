package unnamed;

import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Lists the phone's folders and .txt/.htm/.html files; choosing a file opens it in BookReader.
 * Folders are read on a thread of their own, as file access may ask the user first.
 */
final class FileBrowser implements CommandListener, Runnable {
    static List fileList;
    // the folder shown, like "root1/books/"; "" lists the roots
    private static String dir = "";

    static void show() {
        if (fileList == null) {
            fileList = new List("本地书籍", List.IMPLICIT);
            fileList.setSelectCommand(AppMain.okCommand);
            fileList.addCommand(AppMain.backCommand);
            fileList.setCommandListener(new FileBrowser());
        }
        ReaderUtils.currentDisplayable = fileList;
        ReaderUtils.getDisplay().setCurrent(fileList);
        new Thread(new FileBrowser()).start();
    }

    public final void run() {
        try {
            Enumeration names;
            if (dir.length() == 0) {
                names = FileSystemRegistry.listRoots();
            } else {
                FileConnection fc = (FileConnection) Connector.open("file:///" + dir, Connector.READ);
                names = fc.list();
                fc.close();
            }
            fileList.deleteAll();
            fileList.setTitle(dir.length() == 0 ? "本地书籍" : dir);
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                String lower = name.toLowerCase();
                if (name.endsWith("/") || lower.endsWith(".txt") || lower.endsWith(".htm") || lower.endsWith(".html")) {
                    fileList.append(name, null);
                }
            }
        } catch (Exception e) {
            ReaderUtils.getDisplay().setCurrent(AppMain.createAlert("提示", "目录打不开"), fileList);
        }
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == AppMain.backCommand) {
            if (dir.length() == 0) {
                ReaderUtils.currentDisplayable = GameScreen.instance;
                ReaderUtils.showMainScreen();
                return;
            }
            dir = dir.substring(0, dir.lastIndexOf('/', dir.length() - 2) + 1);
            new Thread(this).start();
        } else if (c == AppMain.okCommand && fileList.getSelectedIndex() >= 0) {
            String name = fileList.getString(fileList.getSelectedIndex());
            if (name.endsWith("/")) {
                dir += name;
                new Thread(this).start();
                return;
            }
            BookReader.instance.setFilePath("file:///" + dir + name);
            BookReader.instance.setBookName(name);
            GameScreen.instance.changeState((byte) 33);
            // after changeState's openBook, and before the reader is shown: the next frame
            // reloads and goes back to where the book was last left
            BookReader.instance.requestReload();
            ReaderUtils.getDisplay().setCurrent(GameScreen.instance);
        }
    }
}
