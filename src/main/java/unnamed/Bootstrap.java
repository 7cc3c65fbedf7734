package unnamed;

/**
 * Made once in ReaderUtils' static block: loads the shared list images before any list item
 * class needs them (ImageListItem sizes its text offset from KeyState.icon when it loads).
 */
final class Bootstrap {

	Bootstrap() {
		KeyState.icon = ReaderUtils.loadImage("/icon");
		Icons.itemIcon = ReaderUtils.loadImage("/item");
	}
}
